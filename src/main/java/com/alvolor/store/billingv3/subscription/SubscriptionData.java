/*
 * Holds the state of one subscription, parsed from JSON that is either a server verification
 * result or a saved copy. updateData is the single parser, and both constructors go through it. It
 * copies each known field, using lenient helpers that yield null for missing or mistyped values,
 * and it keeps the raw JSON. toJSONObject saves the sku, the raw data and the server timestamp,
 * and the JSONObject constructor rebuilds the object from those three. updatePurchaseState
 * refreshes only auto-renewal and payment state.
 */
package com.alvolor.store.billingv3.subscription;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionData
{
    private static final String TAG_ACKNOWLEDGEMENT_STATE = "acknowledgementState";
    private static final String TAG_ACKNOWLEDGED = "acknowledged";
    private static final String TAG_AUTO_RENEWING = "autoRenewing";
    private static final String TAG_AUTO_RESUME_TIMESTAMP = "autoResumeTimestamp";
    private static final String TAG_CANCEL_REASON = "cancelReason";
    private static final String TAG_CANCEL_SURVEY_RESULT = "cancelSurveyResult";
    private static final String TAG_COUNTRY_CODE = "countryCode";
    private static final String TAG_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String TAG_EXPIRY_TIMESTAMP = "expiryTimestamp";
    private static final String TAG_INTRODUCTORY_PRICE_INFO = "introductoryPriceInfo";
    private static final String TAG_ORDER_ID = "orderId";
    private static final String TAG_PAYMENT_STATE = "paymentState";
    private static final String TAG_PRICE_AMOUNT = "priceAmount";
    private static final String TAG_PRICE_CHANGE = "priceChange";
    private static final String TAG_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String TAG_PURCHASE_TYPE = "purchaseType";
    private static final String TAG_START_TIMESTAMP = "startTimestamp";
    private static final String TAG_USER_CANCELLATION_TIMESTAMP = "userCancellationTimestamp";
    private static final String TAG_TOKEN = "purchaseToken";

    public String sku;
    public String purchaseToken;
    /**
     * The raw JSON last given to updateData. It is what toJSONObject saves and what gets re-parsed
     * on restore.
     */
    public JSONObject originalJsonData;
    public long kaServerTimestamp;

    //properties from google
    public int acknowledgementState;
    public boolean autoRenewing;
    /**
     * Boxed types let a field stay null when its key is absent, instead of reading as 0.
     */
    public Long autoResumeTimestamp;
    public Integer cancelReason;
    public Object cancelSurveyResult;
    public String countryCode;
    public String developerPayload;
    public Long expiryTimestamp;
    public Object introductoryPriceInfo;
    public String orderId;
    public Integer paymentState;
    public Long priceAmount;
    public Object priceChange;
    public String priceCurrencyCode;
    public Integer purchaseType;
    public Long startTimestamp;
    public Long userCancellationTimestamp;

    //local property
    public boolean isExpired;
    /**
     * Set through setVerificationFailed or from a "verificationFailed" key inside the parsed data.
     * The default is false.
     */
    public boolean verificationFailed = false;

    public SubscriptionData(String sku, JSONObject jsonData, long kaServerTimestamp)
    {
        updateData(sku, jsonData, kaServerTimestamp);
    }

    public SubscriptionData(JSONObject savedJsonData) throws JSONException
    {
        // Reads the three keys that toJSONObject writes. If any of them is missing, a
        // JSONException leaves the constructor.
        updateData(savedJsonData.getString("sku"), savedJsonData.getJSONObject("originalJsonData"), savedJsonData.getLong("serverTimeStamp"));
    }

    public void setVerificationFailed(boolean failed)
    {
        verificationFailed = failed;
    }

    public void logDebugData()
    {
        // Timestamps are treated as seconds and multiplied by 1000 for Date. For example, a value
        // of 60 prints as 60000 ms, one minute after the epoch.
        Log.e("SubData", "" +
                "\nacknowledgementState : " + acknowledgementState +
                "\nautoRenewing : " + autoRenewing +
                "\nautoResumeTimestamp : " + autoResumeTimestamp + " " + (autoResumeTimestamp != null ? new Date(autoResumeTimestamp * 1000) : "null") +
                "\ncancelReason : " + cancelReason +
                "\ncancelSurveyResult : " + cancelSurveyResult +
                "\ncountryCode : " + countryCode +
                "\ndeveloperPayload : " + developerPayload +
                "\nexpiryTimestamp : " + expiryTimestamp + " " + (expiryTimestamp != null ? new Date(expiryTimestamp * 1000) : "null") +
                "\nintroductoryPriceInfo : " + introductoryPriceInfo +
                "\norderId : " + orderId +
                "\npaymentState : " + paymentState +
                "\npriceAmount : " + priceAmount +
                "\npriceChange : " + priceChange +
                "\npriceCurrencyCode : " + priceCurrencyCode +
                "\npurchaseType : " + purchaseType +
                "\nstartTimestamp : " + startTimestamp + " " + (startTimestamp != null ? new Date(startTimestamp * 1000) : "null") +
                "\nuserCancellationTimestamp : " + userCancellationTimestamp + " " + (userCancellationTimestamp != null ? new Date(userCancellationTimestamp * 1000) : "null") +
                "\nverificationFailed : " + verificationFailed +
                "\npurchaseToken: " + purchaseToken
        );
    }

    public JSONObject toJSONObject() throws JSONException
    {
        JSONObject dataToSave = new JSONObject();
        dataToSave.put("sku", sku);
        dataToSave.put("originalJsonData", originalJsonData);
        dataToSave.put("serverTimeStamp", kaServerTimestamp);
        // Written at the top level, but the JSONObject constructor does not read this key. On
        // restore, the flag comes back only if originalJsonData itself carries
        // "verificationFailed".
        dataToSave.put("verificationFailed", verificationFailed);
        return dataToSave;
    }

    public void updatePurchaseState(JSONObject data)
    {
        try
        {
            // If autoRenewing is missing or not a boolean, the exception skips the paymentState
            // line as well, and both fields keep their values. A missing paymentState on its own
            // sets that field to null.
            this.autoRenewing = data.getBoolean(TAG_AUTO_RENEWING);
            this.paymentState = getInt(data, TAG_PAYMENT_STATE);
        }
        catch (Exception e)
        {

        }
    }

    public void updateData(String sku, JSONObject data, long serverTimeStamp)
    {
        try
        {
            // sku and the raw data are assigned before any parsing, so they are kept even when a
            // required key fails below.
            this.sku = sku;
            this.originalJsonData = data;
            // orderId and autoRenewing are required. A JSONException here ends the method, and
            // every later field keeps its previous value, or its default on first construction.
            this.orderId = data.getString(TAG_ORDER_ID);
            this.autoRenewing = data.getBoolean(TAG_AUTO_RENEWING);
            // Server data carries a numeric acknowledgementState. Purchase data carries an
            // "acknowledged" flag, where "true" in any case or "1" maps to 1 and anything else to
            // 0. If neither key is present, the previous value stays.
            if (data.has(TAG_ACKNOWLEDGEMENT_STATE)) {
                //for subscription data from server
                this.acknowledgementState = data.getInt(TAG_ACKNOWLEDGEMENT_STATE);
            } else if (data.has(TAG_ACKNOWLEDGED)) {
                //for data subscription from purchase
                this.acknowledgementState = data.getString(TAG_ACKNOWLEDGED).equalsIgnoreCase("true") || data.getString(TAG_ACKNOWLEDGED).equals("1") ? 1 : 0;
            }
            // The optional fields go through helpers that catch their own exceptions, so none of
            // these lines can stop the parse.
            this.autoResumeTimestamp = getLong(data, TAG_AUTO_RESUME_TIMESTAMP);
            this.cancelReason = getInt(data, TAG_CANCEL_REASON);
            // These three are read as ints. A value that is a nested object or another non-number
            // gives null.
            this.cancelSurveyResult = getInt(data, TAG_CANCEL_SURVEY_RESULT);
            this.countryCode = getString(data, TAG_COUNTRY_CODE);
            this.developerPayload = getString(data, TAG_DEVELOPER_PAYLOAD);
            this.expiryTimestamp = getLong(data, TAG_EXPIRY_TIMESTAMP);
            this.introductoryPriceInfo = getInt(data, TAG_INTRODUCTORY_PRICE_INFO);
            this.paymentState = getInt(data, TAG_PAYMENT_STATE);
            this.priceAmount = getLong(data, TAG_PRICE_AMOUNT);
            this.priceChange = getInt(data, TAG_PRICE_CHANGE);
            this.priceCurrencyCode = getString(data, TAG_PRICE_CURRENCY_CODE);
            this.purchaseType = getInt(data, TAG_PURCHASE_TYPE);
            this.startTimestamp = getLong(data, TAG_START_TIMESTAMP);
            this.userCancellationTimestamp = getLong(data, TAG_USER_CANCELLATION_TIMESTAMP);

            this.kaServerTimestamp = serverTimeStamp;
            this.verificationFailed = getBoolean(data, "verificationFailed", false);

            // The token is only overwritten when present, so a later update without purchaseToken
            // keeps the earlier token.
            String token = getString(data, TAG_TOKEN);
            if (token != null) { this.purchaseToken = token; }
        }
        catch (JSONException e)
        {
            Log.e("serververify", "error generate json subscription data\n" + data.toString(), e);
        }
    }

    /**
     * Any exception, from a missing key or a value that can't convert, gives null. org.json's
     * getInt also accepts numeric strings such as "3".
     */
    private Integer getInt(JSONObject data, String key)
    {
        try
        {
            return data.getInt(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private Long getLong(JSONObject data, String key)
    {
        try
        {
            return data.getLong(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private String getString(JSONObject data, String key)
    {
        try
        {
            return data.getString(key);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Unlike the other helpers, this one returns the caller's default instead of null, because the
     * result is a primitive.
     */
    private boolean getBoolean(JSONObject data, String key, boolean defaultValue)
    {
        try
        {
            return data.getBoolean(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }
}
