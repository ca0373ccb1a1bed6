package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Stand-in for Google Play Billing 4.0: told the outcome of a billing flow (the purchases, or why there are none). */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
