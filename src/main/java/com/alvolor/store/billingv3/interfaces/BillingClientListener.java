package com.alvolor.store.billingv3.interfaces;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingClientV3 reports to its owner: the end of connection set-up (whatever its result),
 * a lost connection, and how a purchase flow ended.
 */
public interface BillingClientListener {
    void onInitializationFinished();

    void onBillingServiceDisconnected();

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    boolean isSkuConsumable(String sku);

    void onPurchaseError(int responseCode);
}
