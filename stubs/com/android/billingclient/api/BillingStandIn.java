package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing 4.0: the store that the stand-in BillingClient serves, held for
 * the whole process. It is empty (no products, no purchases, no history: unpaid) until a test's own
 * call adds to it; the static methods marked "Test hook" are those calls.
 */
public final class BillingStandIn {

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static final List<Purchase> queued = new ArrayList<>();

    private BillingStandIn() {
    }

    /** Test hook: the store offers the in-app product sku at this price (the text shown, e.g. "$1.99"). */
    public static synchronized void addProduct(String sku, String price) throws JSONException {
        products.add(new SkuDetails(new JSONObject()
                .put("productId", sku)
                .put("type", BillingClient.SkuType.INAPP)
                .put("price", price)
                .toString()));
    }

    /** Test hook: a purchase made outside the billing flow and not consumed; it joins the purchases and the history. */
    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
        history.add(toRecord(purchase));
    }

    /** Test hook: a record in the purchase history only (e.g. a purchase consumed before). */
    public static synchronized void addHistory(PurchaseHistoryRecord record) {
        history.add(record);
    }

    /** Test hook: the next billing flow launched for one of this purchase's skus completes with this purchase. */
    public static synchronized void queuePurchase(Purchase purchase) {
        queued.add(purchase);
    }

    /** Test hook: empties the store (products, purchases, history and queued purchases). */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        history.clear();
        queued.clear();
    }

    static synchronized List<SkuDetails> getProducts(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails each : products) {
            if (skus.contains(each.getSku())) list.add(each);
        }
        return list;
    }

    static synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized List<PurchaseHistoryRecord> getHistory() {
        return new ArrayList<>(history);
    }

    /** Completes the purchase queued for sku (it joins the purchases and the history); null when none is queued. */
    static synchronized Purchase buy(String sku) {
        for (Purchase each : queued) {
            if (each.getSkus().contains(sku)) {
                queued.remove(each);
                addPurchase(each);
                return each;
            }
        }
        return null;
    }

    /** Removes the held purchase with this token from the purchases; false when none is held. */
    static synchronized boolean consume(String purchaseToken) {
        for (Purchase each : purchases) {
            if (each.getPurchaseToken().equals(purchaseToken)) {
                purchases.remove(each);
                return true;
            }
        }
        return false;
    }

    private static PurchaseHistoryRecord toRecord(Purchase purchase) {
        try {
            return new PurchaseHistoryRecord(purchase.getOriginalJson(), "");
        } catch (JSONException e) {
            // the same JSON was parsed already when the Purchase was made
            throw new IllegalStateException(e);
        }
    }
}
