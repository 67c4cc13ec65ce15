/*
 * Reads a catalogue entry from its JSON on each call, with no parsed copy kept, so a missing
 * string key gives an empty string and a missing price amount gives zero.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetails (the library is not served here): one entry of the
 * stand-in store's catalogue, read from the JSON a test gives it:
 * {"productId", "type" ("inapp" or "subs"), "title", "description",
 *  "oneTimePurchaseOfferDetails": {"formattedPrice", "priceAmountMicros", "priceCurrencyCode"},
 *  "subscriptionOfferDetails": [{"offerToken", "pricingPhases": [{the same three price keys}, ...]}, ...]}.
 * An offer key left out gives null, as for a product that has no such offer.
 */
public class ProductDetails {
    private final JSONObject mJson;

    public ProductDetails(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    /**
     * This is package-private here, unlike Play Billing, where getProductType is public.
     */
    String getProductType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = mJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = mJson.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        }
        return list;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject mJson;

        OneTimePurchaseOfferDetails(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject mJson;

        SubscriptionOfferDetails(JSONObject json) {
            mJson = json;
        }

        public String getOfferToken() {
            return mJson.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(mJson.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mList = new ArrayList<>();

        PricingPhases(JSONArray phases) {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                mList.add(new PricingPhase(phases.optJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mList;
        }
    }

    public static final class PricingPhase {
        private final JSONObject mJson;

        PricingPhase(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }
    }
}
