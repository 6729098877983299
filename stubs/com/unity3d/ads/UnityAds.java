package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK, which no registry here serves: a test-mode ad service that
 * always fills. A loaded placement is ready at once; showing it uses that readiness up and tells
 * the listener set last that the ad started and, once the main thread's queued work has run, that
 * it finished as completed. Nothing is shown on screen.
 */
public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { }

    private static final Set<String> readyPlacements = new HashSet<>();
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // No ad network to register the game with: every placement fills as in test mode.
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void load(String placementId) {
        readyPlacements.add(placementId);
    }

    public static boolean isReady(String placementId) {
        return readyPlacements.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener shownTo = listener;
        if (readyPlacements.remove(placementId) && shownTo != null) {
            shownTo.onUnityAdsStart(placementId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shownTo.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
            });
        }
    }
}
