package com.android.billingclient.api;

/** Stand-in for Google Play Billing 4.0: a response code (BillingClient.BillingResponseCode) and its message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
