/*
 * One callback per outcome; a failure carries the billing response code alongside the purchase.
 */
package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * The result of BillingClientV3.acknowledgePurchase.
 */
public interface AcknowledgeListener {
    void onPurchaseAcknowledged(Purchase purchase);

    void onPurchaseAcknowledgeFailed(Purchase purchase, int responseCode);
}
