package com.android.billingclient.api;

/** Stand-in for Google Play Billing 4.0: told when BillingClient.startConnection has set up. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
