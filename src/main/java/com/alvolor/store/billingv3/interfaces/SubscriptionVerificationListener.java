package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;

import org.json.JSONObject;

/**
 * The result of verifying a subscription purchase, on the device or on the server.
 */
public interface SubscriptionVerificationListener {
    void onSubscriptionVerificationSuccess(Purchase purchase, JSONObject result);

    void onSubscriptionVerificationFailed(Purchase purchase, KaServerError kaServerError);
}
