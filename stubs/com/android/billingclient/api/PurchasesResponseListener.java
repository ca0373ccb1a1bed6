package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing 4.0: the answer to BillingClient.queryPurchasesAsync. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
