/*
 * Wraps a Google Play BillingClient so the store code can connect, query products and purchases,
 * launch purchase, subscription and upgrade flows, and consume or acknowledge purchases.
 * Connection state lives in two flags set by initialize() and its connection callbacks. Every
 * other result comes back asynchronously through the listener each method receives. The launch
 * methods return nothing; the library reports the outcome to onPurchasesUpdated, which forwards it
 * to the BillingClientListener given at construction. They read the details stored in a Product,
 * so the matching Product update method must have run first.
 */
package com.alvolor.store.billingv3;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;
import com.alvolor.store.Product;
import com.alvolor.store.billingv3.interfaces.AcknowledgeListener;
import com.alvolor.store.billingv3.interfaces.BillingClientListener;
import com.alvolor.store.billingv3.interfaces.ConsumeListener;

import java.util.ArrayList;
import java.util.List;

public class BillingClientV3 implements PurchasesUpdatedListener {

   private static final String TAG = "BillingV3";

   private final Context mContext;
   private BillingClient mBillingClient;
   private final BillingClientListener mClientListener;
   /**
    * Guards against starting a second connection while one is pending; only onBillingSetupFinished
    * clears it.
    */
   private boolean mIsInitializing = false;
   private boolean mIsInitialized = false;
   private List<Purchase> mActiveSubscriptions = new ArrayList<>();

   public BillingClientV3(Context context, BillingClientListener listener) {
      mClientListener = listener;
      mContext = context;

      // Pending purchases are enabled, and the library sends every purchase update back through
      // this object's onPurchasesUpdated.
      mBillingClient = BillingClient
              .newBuilder(mContext)
              .enablePendingPurchases()
              .setListener(this::onPurchasesUpdated)
              .build();
   }

   public boolean getBillingClientIsReady() {
      return mBillingClient.isReady();
   }
   public boolean isInitialized() {
      return mIsInitialized;
   }

   public void initialize() {
      // Calls made while connecting or after setup finished do nothing, so callers can invoke this
      // before each use.
      if(!mIsInitializing && !mIsInitialized) {
         mIsInitializing = true;
         mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
               // The client is marked initialized whatever response code billingResult carries,
               // and the listener is not given that code.
               mIsInitialized = true;
               mIsInitializing = false;
               mClientListener.onInitializationFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
               // Clearing this after a completed setup lets a later initialize() call start a new
               // connection.
               mIsInitialized = false;
               mClientListener.onBillingServiceDisconnected();
            }
         });
      }
   }

   /**
    * Asks the library whether the ProductDetails API is available; the answer is what the purchase
    * query methods below take as isProductDetailsSupported.
    */
   public boolean getIsProductDetailsSupported() {
      BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
      return (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
   }

   public void querySkuDetails(List<String> listProductIds, String productType, ProductDetailsResponseListener responseListener) {

      // Sends one asynchronous query per id, so responseListener is called once for each id, not
      // once for the list. An empty list sends no query and the listener is never called.
      for (String skuId : listProductIds) {
         ImmutableList<QueryProductDetailsParams.Product> prodList = ImmutableList.of(
                 QueryProductDetailsParams.Product.newBuilder()
                         .setProductId(skuId)
                         .setProductType(productType)
                         .build());

         QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams
                 .newBuilder()
                 .setProductList(prodList)
                 .build();
             mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,responseListener);
      }
   }

   public void querySkuDetailsReal(List<String> listProductIds, String skuType, SkuDetailsResponseListener skuDetailsResponseListener) {

      // Same one-query-per-id pattern as querySkuDetails, but through the legacy SkuDetails API,
      // with skuType as the type.
      for (String skuId : listProductIds) {
         List<String> skuList = new ArrayList<>();
         skuList.add(skuId);

         SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
         params.setSkusList(skuList).setType(skuType);
         mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
      }
   }

   public void queryIAPPurchaseHistoryAsync(boolean isProductDetailsSupported, PurchasesResponseListener listener) {
      // The params-based overload is used when ProductDetails is supported, otherwise the older
      // overload taking the type string; either way the listener receives the in-app purchases.
      if(isProductDetailsSupported) {
         QueryPurchasesParams.Builder paramBuilder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP);
         mBillingClient.queryPurchasesAsync(paramBuilder.build(), listener);
      }
      else {
         mBillingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
      }
   }

   public void querySubscriptionsPurchaseHistoryAsync(boolean isProductDetailsSupported, PurchasesResponseListener listener) {
      // Same overload choice as the in-app query, for subscriptions.
      if(isProductDetailsSupported) {
         QueryPurchasesParams.Builder paramBuilder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS);
         mBillingClient.queryPurchasesAsync(paramBuilder.build(), listener);
      }
      else {
         mBillingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS, listener);
      }

   }

   public void purchase(Activity activity, Product product) {
      // Needs details stored by updateProductDetails; unlike subscribe, no offer token is
      // attached.
      ProductDetails productDetails = product.getProductDetails();
      ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
              ImmutableList.of(
                      BillingFlowParams.ProductDetailsParams.newBuilder()
                              .setProductDetails(productDetails)
                              .build()
              );

      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setProductDetailsParamsList(productDetailsParamsList)
              .build();

      // The BillingResult returned by the launch is discarded; the outcome reaches callers only
      // through onPurchasesUpdated.
      mBillingClient.launchBillingFlow(activity, billingFlowParams);
   }

   public void subscribe(Activity activity, Product product) {
      ProductDetails productDetails = product.getProductDetails();
      // Stays empty if there are no offers or every offer's token is empty.
      String validOfferToken = "";

      List<ProductDetails.SubscriptionOfferDetails> listSubscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
      if (listSubscriptionOfferDetails != null) {
          for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : listSubscriptionOfferDetails) {

              // The first offer with a non-empty token is kept; with offers whose tokens are empty
              // then non-empty, the loop stops on the second one.
              validOfferToken = subscriptionOfferDetails.getOfferToken();
              if(!validOfferToken.isEmpty()) {
                  break;
              }
          }
      }

      ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

      // With no usable token the flow is launched with the product details alone.
      if(!validOfferToken.isEmpty())
        productDetailsParamsList =
            ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(validOfferToken)
                        .build()
            );
      else {
          productDetailsParamsList =
                  ImmutableList.of(
                          BillingFlowParams.ProductDetailsParams.newBuilder()
                                  .setProductDetails(productDetails)
                                  .build()
                  );
      }

      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setProductDetailsParamsList(productDetailsParamsList)
              .build();

      mBillingClient.launchBillingFlow(activity, billingFlowParams);
   }

   public void skuPurchase(Activity activity, Product product) {
      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setSkuDetails(product.getSkuDetails())
              .build();

      mBillingClient.launchBillingFlow(activity, billingFlowParams);
   }

   public void upgradeSubscription(Activity activity, Purchase oldPurchase, Product newProduct) {
      ProductDetails productDetails = newProduct.getProductDetails();

      String validOfferToken = "";
      // Same first-non-empty-token selection as subscribe, reading the offer list by index.
      if(productDetails.getSubscriptionOfferDetails() != null) {
          for(int index=0; index<productDetails.getSubscriptionOfferDetails().size(); index++) {
              validOfferToken = productDetails.getSubscriptionOfferDetails().get(index).getOfferToken();

              if(!validOfferToken.isEmpty())
                  break;
          }
      }

      ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;

      if(!validOfferToken.isEmpty())
          productDetailsParamsList = ImmutableList.of(
                  BillingFlowParams.ProductDetailsParams.newBuilder()
                          .setProductDetails(productDetails)
                          .setOfferToken(validOfferToken)
                          .build()
          );
      else
      {
          productDetailsParamsList = ImmutableList.of(
                  BillingFlowParams.ProductDetailsParams.newBuilder()
                          .setProductDetails(productDetails)
                          .build()
          );
      }

      // The old purchase's token tells the library which subscription the new product replaces; no
      // replacement mode is set here.
      BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
          BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                  .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                  .build();

      BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
              .setSubscriptionUpdateParams(subscriptionUpdateParams)
              .setProductDetailsParamsList(productDetailsParamsList)
              .build();

      mBillingClient.launchBillingFlow(activity, billingFlowParams);

   }

   public void consumePurchase(Purchase purchase, ConsumeListener consumeListener) {
      ConsumeParams consumeParams =
        ConsumeParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();

      ConsumeResponseListener listener = new ConsumeResponseListener() {
         @Override
         public void onConsumeResponse(BillingResult billingResult, String s) {
            // OK reports the consumed purchase. SERVICE_DISCONNECTED fires neither callback, so
            // the caller hears nothing for that purchase. Every other code goes to
            // onPurchaseConsumeFailed.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
               consumeListener.onPurchaseConsumed(purchase);
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
               // Do nothing!
            }
            else {
               consumeListener.onPurchaseConsumeFailed(purchase, billingResult.getResponseCode());
            }
         }
      };

      mBillingClient.consumeAsync(consumeParams, listener);
   }

   /**
    * Consumes without the OK/failure split of consumePurchase, passing the library's raw response
    * straight to the given listener.
    */
   public void debugConsume(Purchase purchase, ConsumeResponseListener consumeListener) {
      ConsumeParams consumeParams =
              ConsumeParams.newBuilder()
                      .setPurchaseToken(purchase.getPurchaseToken())
                      .build();

      mBillingClient.consumeAsync(consumeParams, consumeListener);
   }

   public void acknowledgePurchase(final Purchase purchase, final AcknowledgeListener listener) {

      // Only purchases in the PURCHASED state are sent for acknowledgement; pending or unspecified
      // ones fail at once with the local code 999.
      if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
         // An already acknowledged purchase is reported as acknowledged without a library call, so
         // repeat calls get the same success callback.
         if (purchase.isAcknowledged()) {
            listener.onPurchaseAcknowledged(purchase);
            return;
         }

         AcknowledgePurchaseParams acknowledgePurchaseParams =
                 AcknowledgePurchaseParams.newBuilder()
                         .setPurchaseToken(purchase.getPurchaseToken())
                         .build();

         mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
               if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  listener.onPurchaseAcknowledged(purchase);
               } else {
                  listener.onPurchaseAcknowledgeFailed(purchase, billingResult.getResponseCode());
               }
            }
         });
      }
      else {
         final int ACKNOWLEDGE_FOR_NOT_PURCHASED = 999;
         listener.onPurchaseAcknowledgeFailed(purchase, ACKNOWLEDGE_FOR_NOT_PURCHASED);
      }
   }


   // Purchase Listener

   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
         // Forwards every update unchanged, including non-OK results, without checking the
         // response code or the purchase list.
         mClientListener.onPurchasesUpdated(billingResult, purchases);
   }
}
