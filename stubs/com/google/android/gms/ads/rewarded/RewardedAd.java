package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for Google Mobile Ads' RewardedAd: no ad network is contacted. load always succeeds
 * and hands the ad to its callback on the main looper. show reports, on the main looper, that the
 * ad showed, that its reward was earned and then that it closed. An ad shows once; a second show
 * reports onAdFailedToShowFullScreenContent.
 */
public class RewardedAd {

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        boolean alreadyShown = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (alreadyShown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
                return;
            }
            if (callback != null) callback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
