/*
 * Parses a purchase JSON object into public fields and keeps both the original object and its
 * text.
 */
package com.alvolor.sharedlibs.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResult {

	private JSONObject mJson;
	private String mJsonString;

	public String orderId;
	public String packageName;
	public String sku;
	public long purchaseTime;
	public PurchaseState state;
	public String token;
	public String signature;
	public String signedData;

	/**
	 * Throws JSONException when orderId, packageName, purchaseState, purchaseToken, productId or
	 * purchaseTime is missing; signature and signed_data are optional and stay null when absent.
	 */
	public PurchaseResult(JSONObject json) throws JSONException {
		state = PurchaseState.UNKNOWN;
		orderId 		= json.getString("orderId");
		packageName 	= json.getString("packageName");
		state 			= PurchaseState.valueOf(json.getInt("purchaseState"));

		// Support for InApp
		token 			= json.getString("purchaseToken");

        sku 			= json.getString("productId");
        purchaseTime 	= json.getLong("purchaseTime");

		//If InApp
		if (json.has("signature"))
			signature 		= json.getString("signature");
		//if Subscription
		if (json.has("signed_data"))
			signedData 		= json.getString("signed_data");

		mJson = json;
		// The text is captured once here, so later edits to the object returned by getJSONObject
		// do not change what toString returns.
		mJsonString = json.toString();
	}

	/**
	 * Return public json Object for client side validation.
	 * @return JSONObject
	 */
	public JSONObject getJSONObject() {
		return mJson;
	}

	public String toString() {
		return mJsonString;
	}
}
