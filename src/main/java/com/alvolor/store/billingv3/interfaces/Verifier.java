package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Checks one purchase and reports to the listener.
 */
public interface Verifier {
    void verify(Purchase purchase, VerifyListener listener);
}
