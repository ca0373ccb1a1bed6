package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback: receives the loaded ad.
 */
public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
