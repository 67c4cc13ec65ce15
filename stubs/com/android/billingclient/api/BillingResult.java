package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult (the library is not served here): the response code of
 * one answer of the stand-in billing service.
 */
public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
