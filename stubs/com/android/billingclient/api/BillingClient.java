package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing 4.0: BillingClient, serving the in-process store held by
 * BillingStandIn (empty, that is unpaid, unless a test's own call adds to it). Every asynchronous
 * answer is posted to the main looper, as the real library answers on the UI thread.
 */
public class BillingClient {

    /** Response codes, with the library's values. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types, with the library's values. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a BillingClient that reports purchases to its listener. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The store is in-process, so the connection is always set up. */
    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /** Nothing is held per connection. */
    public void endConnection() {
    }

    /**
     * Answers OK, then reports to the PurchasesUpdatedListener: the purchase that a test queued for
     * this sku (it joins the held purchases and the history), else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = BillingStandIn.buy(params.getSkuDetails().getSku());
        handler.post(() -> {
            if (purchase != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user cancelled the purchase."), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Answers the held products among those asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = BillingStandIn.getProducts(params.getSkusList());
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /** Answers the held purchases that are not consumed. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> list = BillingStandIn.getPurchases();
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /** Answers the held purchase history. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> list = BillingStandIn.getHistory();
        handler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /** Consumes the held purchase with this token (it leaves the purchases); ITEM_NOT_OWNED when none is held. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult result = BillingStandIn.consume(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No held purchase has this token.");
        handler.post(() -> listener.onConsumeResponse(result, token));
    }
}
