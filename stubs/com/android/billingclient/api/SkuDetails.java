package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's SkuDetails (the library is not served here): the older form of a
 * catalogue entry, made by the stand-in store from the entry's ProductDetails. Its price is the
 * one-time offer's, or for a subscription the first phase of the first offer.
 */
public class SkuDetails {
    private final ProductDetails mDetails;
    private String mPrice;
    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;

    SkuDetails(ProductDetails details) {
        mDetails = details;
        ProductDetails.OneTimePurchaseOfferDetails once = details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (once != null) {
            mPrice = once.getFormattedPrice();
            mPriceAmountMicros = once.getPriceAmountMicros();
            mPriceCurrencyCode = once.getPriceCurrencyCode();
        } else if (offers != null && !offers.isEmpty()
                && !offers.get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
            ProductDetails.PricingPhase phase = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
            mPrice = phase.getFormattedPrice();
            mPriceAmountMicros = phase.getPriceAmountMicros();
            mPriceCurrencyCode = phase.getPriceCurrencyCode();
        }
    }

    String getType() {
        return mDetails.getProductType();
    }

    public String getSku() {
        return mDetails.getProductId();
    }

    public String getTitle() {
        return mDetails.getTitle();
    }

    public String getDescription() {
        return mDetails.getDescription();
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
