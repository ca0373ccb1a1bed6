package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem: the reward handed to OnUserEarnedRewardListener.
 * The stand-in gives no amount or type, since the project reads none.
 */
public interface RewardItem {
}
