package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingFlowParams (the library is not served here): what a purchase
 * flow sells (product details or SKU details) and, for a subscription change, the token of the
 * subscription it replaces. The stand-in store sells every offer of a product alike, so the offer
 * token is taken and not looked at.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> mProductDetailsParamsList;
    final SkuDetails mSkuDetails;
    final String mOldPurchaseToken;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, SkuDetails skuDetails, String oldPurchaseToken) {
        mProductDetailsParamsList = productDetailsParamsList;
        mSkuDetails = skuDetails;
        mOldPurchaseToken = oldPurchaseToken;
    }

    /**
     * The type of what is sold: the SKU's, else the first product's.
     */
    String getProductType() {
        if (mSkuDetails != null) {
            return mSkuDetails.getType();
        }
        return mProductDetailsParamsList.get(0).mProductDetails.getProductType();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> mProductDetailsParamsList = new ArrayList<>();
        private SkuDetails mSkuDetails;
        private String mOldPurchaseToken;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            mOldPurchaseToken = subscriptionUpdateParams.mOldPurchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mProductDetailsParamsList, mSkuDetails, mOldPurchaseToken);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mProductDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            mProductDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            /**
             * The token is dropped here, unlike Play Billing, where it picks which subscription
             * offer the flow buys.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String mOldPurchaseToken;

        private SubscriptionUpdateParams(String oldPurchaseToken) {
            mOldPurchaseToken = oldPurchaseToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mOldPurchaseToken;

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                mOldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(mOldPurchaseToken);
            }
        }
    }
}
