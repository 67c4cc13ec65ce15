package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's BillingClient (the library is not served here). It plays the
 * billing service on the device, one store shared by every client: a catalogue and the owned
 * purchases, both empty (the user has paid for nothing) until a test's own call fills them, and a
 * purchase flow that ends in the user's cancel unless a test's call gives its outcome. It keeps
 * what it is told: a flow that ends OK makes its purchase owned, consuming drops an owned in-app
 * purchase, acknowledging marks one. Every answer comes later on the main looper, as the library's
 * do; a client that is not connected answers SERVICE_DISCONNECTED.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = ProductType.INAPP;
        String SUBS = ProductType.SUBS;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "productDetails";
    }

    // The store's state. Only the test controls below set it.
    private static int sSetupResponseCode = BillingResponseCode.OK;
    private static final Map<String, ProductDetails> sCatalogue = new HashMap<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
    private static int sFlowResponseCode = BillingResponseCode.USER_CANCELED;
    private static Purchase sFlowPurchase = null;

    /** Test control: the answer to the next connections (OK unless set). */
    public static synchronized void setSetupResponseCode(int responseCode) {
        sSetupResponseCode = responseCode;
    }

    /** Test control: puts a product in the catalogue, under the type its details give. */
    public static synchronized void addProduct(ProductDetails details) {
        sCatalogue.put(details.getProductId(), details);
    }

    /**
     * Test control: how the next purchase flow ends. OK with a purchase makes the purchase owned
     * (a subscription change ends the replaced one). Later flows end in the user's cancel again.
     */
    public static synchronized void setNextPurchaseFlowResult(int responseCode, Purchase purchase) {
        sFlowResponseCode = responseCode;
        sFlowPurchase = purchase;
    }

    /** Test control: back to an empty store that connects. */
    public static synchronized void reset() {
        sSetupResponseCode = BillingResponseCode.OK;
        sCatalogue.clear();
        sOwned.clear();
        sFlowResponseCode = BillingResponseCode.USER_CANCELED;
        sFlowPurchase = null;
    }

    private static List<Purchase> owned(String productType) {
        List<Purchase> list = sOwned.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            sOwned.put(productType, list);
        }
        return list;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private final PurchasesUpdatedListener mListener;
    private volatile boolean mConnected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private int status() {
        return mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public boolean isReady() {
        return mConnected;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final int responseCode;
        synchronized (BillingClient.class) {
            responseCode = sSetupResponseCode;
        }
        post(() -> {
            mConnected = responseCode == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(responseCode));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mConnected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return new BillingResult(FeatureType.PRODUCT_DETAILS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final int responseCode = status();
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.mProductList) {
                ProductDetails details = sCatalogue.get(product.mProductId);
                if (mConnected && details != null && details.getProductType().equals(product.mProductType)) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(responseCode), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int responseCode = status();
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.mSkus) {
                ProductDetails details = sCatalogue.get(sku);
                if (mConnected && details != null && details.getProductType().equals(params.mType)) {
                    found.add(new SkuDetails(details));
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(responseCode), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.mProductType, listener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        final int responseCode = status();
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (mConnected) {
                found.addAll(owned(productType));
            }
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(responseCode), found));
    }

    /**
     * The flow's end reaches the client's PurchasesUpdatedListener; the result returned only says
     * whether the flow could start.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final int responseCode;
        final Purchase purchase;
        synchronized (BillingClient.class) {
            responseCode = sFlowResponseCode;
            purchase = sFlowPurchase;
            sFlowResponseCode = BillingResponseCode.USER_CANCELED;
            sFlowPurchase = null;
            if (responseCode == BillingResponseCode.OK && purchase != null) {
                List<Purchase> owned = owned(params.getProductType());
                if (params.mOldPurchaseToken != null) {
                    take(owned, params.mOldPurchaseToken);
                }
                owned.add(purchase);
            }
        }
        post(() -> mListener.onPurchasesUpdated(new BillingResult(responseCode),
                purchase == null ? null : Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = status();
        if (mConnected) {
            synchronized (BillingClient.class) {
                code = take(owned(ProductType.INAPP), params.mPurchaseToken) != null
                        ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        final int responseCode = code;
        post(() -> listener.onConsumeResponse(new BillingResult(responseCode), params.mPurchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = status();
        if (mConnected) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (BillingClient.class) {
                for (List<Purchase> owned : sOwned.values()) {
                    Purchase purchase = take(owned, params.mPurchaseToken);
                    if (purchase != null) {
                        owned.add(purchase.acknowledged());
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final int responseCode = code;
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode)));
    }

    /** Removes and returns the purchase with this token, or null. */
    private static Purchase take(List<Purchase> owned, String purchaseToken) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            Purchase purchase = it.next();
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return purchase;
            }
        }
        return null;
    }
}
