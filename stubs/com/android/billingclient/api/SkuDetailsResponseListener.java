package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/** Stand-in for Google Play Billing 4.0: the answer to BillingClient.querySkuDetailsAsync. */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
