/*
 * Holds one store product's id, type and localized price, filled in later from either a
 * ProductDetails or a legacy SkuDetails response. A product starts not ready. Either update method
 * stores the library object, copies the formatted price, micro-unit amount and currency code, and
 * sets the ready flag once price data was found. The billing code later reads the stored details
 * object from here to launch a purchase flow.
 */
package com.alvolor.store;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class Product {

    public enum ProductType {
        CONSUMABLE, NONCONSUMABLE, SUBSCRIPTION
    }

    private String productId;
    private String localPrice;
    /**
     * Price in millionths of the currency unit, as the billing library reports it; for example
     * 1990000 means 1.99.
     */
    private long priceInMicros;
    private String priceCurrencyCode;
    /**
     * Starts false and is only ever set to true, by either update method; nothing here resets it.
     */
    private boolean isProductReady;
    private ProductDetails mProductDetails = null;
    private SkuDetails mSkuDetails = null;
    private ProductType productType;

    // Instance Methods

    public Product(String productId, ProductType productType) {

        this.isProductReady = false;
        this.productId = productId;
        this.productType = productType;
    }

    public void updateProductDetails(ProductDetails details) {
        mProductDetails = details;

        // details must not be null, since both branches read from it straight away.
        if(productType == ProductType.SUBSCRIPTION) {

            List<ProductDetails.SubscriptionOfferDetails> listSubscriptionOfferDetails = details.getSubscriptionOfferDetails();

            if(listSubscriptionOfferDetails != null) {
                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : listSubscriptionOfferDetails) {
                    List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();

                    // Each pricing phase overwrites the three price fields, so the last phase of
                    // the last offer wins; with two offers of two phases each, the fourth phase
                    // read is what remains.
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                        this.localPrice = pricingPhase.getFormattedPrice();
                        this.priceInMicros = pricingPhase.getPriceAmountMicros();
                        this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                    }
                }

                // Set as soon as the offer list is non-null, even when it is empty and no price
                // was copied; a null list leaves the flag and the prices unchanged.
                isProductReady = true;
            }
        }
        else {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();

            // Without one-time offer details the product keeps its previous price and ready state,
            // although mProductDetails has already been replaced.
            if(offerDetails != null) {
                this.localPrice = offerDetails.getFormattedPrice();
                this.priceInMicros = offerDetails.getPriceAmountMicros();
                this.priceCurrencyCode = offerDetails.getPriceCurrencyCode();

                isProductReady = true;
            }
        }
    }

    /**
     * Copies the price fields and marks the product ready unconditionally, but leaves
     * mProductDetails untouched, so purchase and subscribe in BillingClientV3 still need
     * updateProductDetails.
     */
    public void updateSkuDetails(SkuDetails details) {
        mSkuDetails = details;

        this.localPrice = details.getPrice();
        this.priceInMicros = details.getPriceAmountMicros();
        this.priceCurrencyCode = details.getPriceCurrencyCode();
        isProductReady = true;
    }

    // Getters

    public String getProductId() {
        return productId;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public long getPriceInMicros() {
        return priceInMicros;
    }

    public ProductDetails getProductDetails() {
        return mProductDetails;
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public boolean getIsProductReady(){
        return isProductReady;
    }
}
