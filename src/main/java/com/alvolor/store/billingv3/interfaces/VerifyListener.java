package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;

import org.json.JSONObject;

/**
 * The result of verifying an in-app purchase, on the device or on the server. On success the JSON
 * is the verified purchase data; error code 310003 (KaServerError.KAGoogleVerificationFake) means
 * the purchase is fake.
 */
public interface VerifyListener {
    void onVerificationSuccess(Purchase purchase, JSONObject result);

    void onVerificationFailed(Purchase purchase, KaServerError kaServerError);
}
