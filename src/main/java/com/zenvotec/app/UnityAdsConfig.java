package com.zenvotec.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/**
 * Настройки Unity Ads и общий баннер. Only one banner exists at a time: each screen destroys it
 * before it makes a new one, and again in onDestroy.
 */
public class UnityAdsConfig {

    /**
     * Placeholder game id: put the project's own Unity game id here.
     */
    public static final String UnityAdsAppID = "0000000";
    public static final boolean TestModeON = true;
    public static final String UnityInterstitialAdPlacement = "video";
    public static final String UnityBannerAdPlacement = "banner";

    private static BannerView bannerView;

    /**
     * Показать межстраничную рекламу, если она готова
     */
    public static void showUnityInterstitialAd(Activity activity) {
        if (UnityAds.isReady(UnityInterstitialAdPlacement)) {
            UnityAds.show(activity, UnityInterstitialAdPlacement);
        }
    }

    public static void loadAndShowUnityBannerAds(Activity activity, ViewGroup bannerAdContainer) {
        bannerView = new BannerView(activity, UnityBannerAdPlacement, new UnityBannerSize(320, 50));
        bannerView.load();
    }

    public static void showUnityBannerAd(Activity activity, ViewGroup bannerAdContainer) {
        if (bannerView != null && bannerView.getParent() == null) {
            bannerAdContainer.addView(bannerView);
        }
    }

    public static void destroyUnityBannerAd() {
        if (bannerView == null) {
            return;
        }
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView.destroy();
        bannerView = null;
    }
}
