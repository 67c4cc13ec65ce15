/*
 * One callback per outcome of consuming; a failure adds the billing response code.
 */
package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * The result of BillingClientV3.consumePurchase.
 */
public interface ConsumeListener {
    void onPurchaseConsumed(Purchase purchase);

    void onPurchaseConsumeFailed(Purchase purchase, int responseCode);
}
