/*
 * Verifies a subscription purchase either on the server or on the device, chosen per call by
 * isIapServerVerify. The caller's SubscriptionVerificationListener is handed to the server
 * verifier directly. For the device path it is wrapped in a VerifyListener adapter that translates
 * the callbacks.
 */
package com.alvolor.store.billingv3;

import com.android.billingclient.api.Purchase;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.store.billingv3.interfaces.SubscriptionVerificationListener;
import com.alvolor.store.billingv3.interfaces.Verifier;
import com.alvolor.store.billingv3.interfaces.VerifyListener;
import com.alvolor.store.billingv3.subscription.SubscriptionServerVerification;

import org.json.JSONObject;

public class SubscriptionVerifierHandler {
    private SubscriptionServerVerification mServerVerifier;
    private Verifier mDeviceVerifier;

    public SubscriptionVerifierHandler(SubscriptionServerVerification serverVerifier, Verifier deviceVerifier) {
        mServerVerifier = serverVerifier;
        mDeviceVerifier = deviceVerifier;
    }

    public void verifyPurchase(Purchase purchase, boolean isIapServerVerify, SubscriptionVerificationListener listener) {
        if (isIapServerVerify) {
            mServerVerifier.verify(purchase, listener);
        }
        else {
            // Adapts the device verifier's VerifyListener callbacks to the subscription listener,
            // passing the purchase and response JSON through on success.
            mDeviceVerifier.verify(purchase, new VerifyListener() {
                @Override
                public void onVerificationSuccess(Purchase purchase, JSONObject purchaseResponse) {
                    listener.onSubscriptionVerificationSuccess(purchase, purchaseResponse);
                }

                @Override
                public void onVerificationFailed(Purchase purchase, KaServerError kaServerError) {
                    // The device verifier's own error is discarded, and every device-side failure
                    // is reported with the same fixed code 310003 and message "fail".
                    listener.onSubscriptionVerificationFailed(purchase, new KaServerError(310003, "fail"));
                }
            });
        }
    }

}
