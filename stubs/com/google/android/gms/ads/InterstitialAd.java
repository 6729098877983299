package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' interstitial, which no registry here serves. There is no ad
 * network, so it is never loaded or loading, and show does nothing.
 */
public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
