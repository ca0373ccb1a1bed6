package com.android.billingclient.api;

/** Stand-in for Google Play Billing 4.0: the answer to BillingClient.consumeAsync. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
