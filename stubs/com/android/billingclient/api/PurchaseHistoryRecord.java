package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Billing 4.0: a record of the purchase history, built from its JSON:
 * "productIds" (array) or "productId", "developerPayload", and whatever else the record carries
 * (ActivityVip reads "acknowledged" and "purchaseTime" from getOriginalJson). The signature is not
 * checked.
 */
public class PurchaseHistoryRecord {

    private final String originalJson;
    private final JSONObject json;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        return Purchase.skusOf(json);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
