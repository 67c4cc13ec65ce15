package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (the library is not served here): the purchase JSON and the
 * signature the store gave with it. Keys read: "orderId", "packageName", "productId",
 * "purchaseTime", "purchaseState" (0 purchased, any other value pending), "purchaseToken",
 * "quantity" (1 when absent), "acknowledged", "developerPayload". Only a test makes purchases, and
 * none of them carries a signature that the game's key accepts.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * The same purchase as the store holds it once acknowledged.
     */
    Purchase acknowledged() {
        try {
            return new Purchase(new JSONObject(mOriginalJson).put("acknowledged", true).toString(), mSignature);
        } catch (JSONException e) {
            throw new IllegalStateException(e); // cannot happen: this JSON was read when the purchase was made
        }
    }

    public List<String> getProducts() {
        return Collections.singletonList(mJson.optString("productId"));
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }

    public long getPurchaseTime() {
        return mJson.optLong("purchaseTime");
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public int getQuantity() {
        return mJson.optInt("quantity", 1);
    }

    public String getSignature() {
        return mSignature;
    }

    public String getPackageName() {
        return mJson.optString("packageName");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }
}
