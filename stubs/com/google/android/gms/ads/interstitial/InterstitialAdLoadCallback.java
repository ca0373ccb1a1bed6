package com.google.android.gms.ads.interstitial;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: receives the loaded ad.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
