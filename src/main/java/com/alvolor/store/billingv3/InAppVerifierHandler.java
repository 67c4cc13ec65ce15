/*
 * Sends a purchase to either the server verifier or the on-device verifier, chosen per call by
 * isIapServerVerify. The caller's VerifyListener passes straight through, so the chosen verifier
 * reports the result directly.
 */
package com.alvolor.store.billingv3;

import com.android.billingclient.api.Purchase;
import com.alvolor.store.billingv3.iap.IapServerVerification;
import com.alvolor.store.billingv3.interfaces.Verifier;
import com.alvolor.store.billingv3.interfaces.VerifyListener;

public class InAppVerifierHandler {
    private IapServerVerification mServerVerifier;
    private Verifier mDeviceVerifier;

    public InAppVerifierHandler(IapServerVerification serverVerifier, Verifier deviceVerifier) {
        mServerVerifier = serverVerifier;
        mDeviceVerifier = deviceVerifier;
    }
    /**
     * Exactly one verifier runs per call; the other is never consulted, even on failure.
     */
    public void verifyPurchase(Purchase purchase, boolean isIapServerVerify, VerifyListener listener) {

        if (isIapServerVerify) {
            mServerVerifier.verify(purchase, listener);
        }
        else {
            mDeviceVerifier.verify(purchase, listener);
        }
    }

}
