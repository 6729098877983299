/*
 * Serves as the entry screen, where the user picks a boy skin, a girl skin or no skin, stored as
 * skinId 1, 2 or 0 and passed to ContentActivity under SKIN. Unity banner and interstitial ads are
 * shown when the screen is created. Each choice goes through showInterstitial: with no AdMob
 * interstitial it navigates at once; with one loaded it shows that ad; otherwise it hides the
 * content behind a progress bar. In that last case AdWaitingHandler polls every 500 ms until the
 * ad shows, stops loading or the wait limit passes. onStart undoes the hidden state when the user
 * comes back.
 */
package com.zenvotec.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {

    /**
     * ContentActivity reads this key in onCreate, with 0 as the default.
     */
    public static final String SKIN = "skin";
    private final AdWaitingHandler adWaitingHandler = new AdWaitingHandler(this);
    private ConsentSDK consentSDK = null;
    private static final Runnable adWaitingRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Cleared in onStop; while it is null, showInterstitial goes straight to ContentActivity.
     */
    public InterstitialAd interstitialAd;

    ViewGroup BannerAdContainer;

    /**
     * Counts 500 ms polls: it climbs from 0 to 13 over 13 delayed messages (about 6.5 s), and the
     * next message sees a value over 12 and navigates.
     */
    int countTimer = 0;
    int skinId = 0;

    ProgressBar progressBarLoading;
    LinearLayout linearLayoutWrapper;
    private LinearLayout linearLayoutMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityAds.initialize(this, UnityAdsConfig.UnityAdsAppID, UnityAdsConfig.TestModeON);
        setContentView(R.layout.activity_main);
        BannerAdContainer = findViewById(R.id.bannerAdContainer);
        initLayoutElements();
        showUnityBannerAds();
        showUnityInterstitialAds();
    }

    /**
     * Инициализируем элементы главного активити
     */
    private void initLayoutElements() {
        linearLayoutMain = findViewById(R.id.body_activity);
        linearLayoutWrapper = findViewById(R.id.wrapper);
        progressBarLoading = findViewById(R.id.progress_bar_loading);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {
        super.onStart();

        // Restores the content that showInterstitial hid while waiting for the ad, so returning to
        // this screen does not leave only the spinner.
        if (linearLayoutWrapper.getVisibility() == View.GONE) {
            linearLayoutWrapper.setVisibility(View.VISIBLE);
            progressBarLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Stops a pending poll so it cannot navigate after the screen is gone, and resets the wait
        // count.
        adWaitingHandler.removeMessages(1);
        interstitialAd = null;
        countTimer = 0;
        super.onStop();
    }

    /**
     * Переключение активити при нажатии кнопки выбора скина
     */
    public void nextActivity(Intent intent) {
        // skinId is 1 for boy, 2 for girl and 0 for no skin, set by the click handlers below.
        intent.putExtra(SKIN, skinId);
        startActivity(intent);
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(context).addPrivacyPolicy(getString(R.string.consert_url)) // Add your privacy policy url
                .addPublisherId(getString(R.string.publishe_ad_id)) // Add your admob publisher id
                .build();

    }

    /*
     *Показать рекламу Unity  в главном экране
  */
    private void showUnityInterstitialAds() {
        UnityAdsConfig.showUnityInterstitialAd(MainActivity.this);
    }

    /**
     * Показать рекламу в главном экране
     */
    @SuppressLint("WrongConstant")
    private void showInterstitial() {
        if (interstitialAd == null) {
            nextActivity(new Intent(MainActivity.this, ContentActivity.class));
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // This branch is taken when the ad exists but is not loaded yet: the content is
            // swapped for the spinner while the handler waits.
            linearLayoutWrapper.setVisibility(View.GONE);
            progressBarLoading.setVisibility(View.VISIBLE);
            // The first poll runs without delay; later polls are scheduled by the handler itself.
            adWaitingHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        UnityAdsConfig.destroyUnityBannerAd();
        super.onDestroy();
    }

    private void showUnityBannerAds() {
        // The banner is destroyed before being reloaded, as on ContentActivity, to keep a single
        // banner.
        UnityAdsConfig.destroyUnityBannerAd();
        UnityAdsConfig.loadAndShowUnityBannerAds(this, BannerAdContainer);
        UnityAdsConfig.showUnityBannerAd(this, BannerAdContainer);
    }

    /**
     * The click handlers set skinId to 1, 2 or 0 before the same showInterstitial path.
     */
    public void goToNextActivityBoy(View view) {
        setActionSkin(1);
        showInterstitial();
    }

    public void goToNextActivityGirl(View view) {
        setActionSkin(2);
        showInterstitial();
    }

    public void goToNextActivity(View view) {
        setActionSkin(0);
        showInterstitial();
    }

    private void setActionSkin(int skin) {
        skinId = skin;
    }

    private static class AdWaitingHandler extends Handler {

        private final WeakReference<MainActivity> mActivity;

        public AdWaitingHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is ignored and polling ends.
            final MainActivity activity = mActivity.get();
            if (activity != null) {
                if (activity.interstitialAd.isLoaded()) {
                    activity.interstitialAd.show();
                } else {
                    // An ad that is neither loaded nor loading will not arrive, so the user moves
                    // on at once.
                    if (!activity.interstitialAd.isLoading()) {
                        activity.nextActivity(new Intent(activity.getApplicationContext(), ContentActivity.class));
                    } else {
                        if (activity.countTimer > 12) {
                            activity.nextActivity(new Intent(activity.getApplicationContext(), ContentActivity.class));
                            // The count is reset so a later wait starts from zero.
                            activity.countTimer = 0;
                        } else {
                            ++activity.countTimer;
                            sendEmptyMessageDelayed(1, 500);
                        }
                    }
                }
            }
        }
    }
}
