package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus: the value MobileAds.initialize hands to its
 * listener. The stand-in has no adapters, so it carries nothing.
 */
public interface InitializationStatus {
}
