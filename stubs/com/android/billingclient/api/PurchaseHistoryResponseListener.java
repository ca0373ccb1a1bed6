package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/** Stand-in for Google Play Billing 4.0: the answer to BillingClient.queryPurchaseHistoryAsync. */
public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
