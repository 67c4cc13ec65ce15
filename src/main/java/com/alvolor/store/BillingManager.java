/*
 * Runs in-app purchases for the game through a Google Play Billing client wrapper. It turns
 * comma-separated id lists into a product catalog, connects the client, and once connected fetches
 * product details and the player's existing purchases. Every purchase, new or found in history,
 * goes through a local check and then a server check by the verifier handlers, and is then
 * consumed, acknowledged or reported as restored, depending on its product type and on the
 * verification flag read at startup. Results reach the native game layer through NativeUtil
 * callbacks, many of them posted to the Cocos2d-x GL thread, and analytics events are JSON strings
 * built from shared attribute JSON and the static ProductUSDollar table. initialize must run
 * first, and the public purchase and restore entry points act only after all three init flags are
 * set and the client reports ready.
 */
package com.alvolor.store;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetUtil;
import com.alvolor.helpers.FlightHelper;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.cloudtest.KaServerError;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsManager;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.store.billingv3.BillingClientV3;
import com.alvolor.store.billingv3.DeviceVerifier;
import com.alvolor.store.billingv3.InAppVerifierHandler;
import com.alvolor.store.billingv3.SubscriptionVerifierHandler;
import com.alvolor.store.billingv3.iap.IapServerVerification;
import com.alvolor.store.billingv3.interfaces.AcknowledgeListener;
import com.alvolor.store.billingv3.interfaces.BillingClientListener;
import com.alvolor.store.billingv3.interfaces.ConsumeListener;
import com.alvolor.store.billingv3.interfaces.SubscriptionVerificationListener;
import com.alvolor.store.billingv3.interfaces.VerifyListener;
import com.alvolor.store.billingv3.subscription.SubscriptionServerVerification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing wrapper is built with this instance as its listener, so connection, purchase-update,
 * acknowledge and consume events all arrive on this singleton. The verification callbacks created
 * below also run against the same shared fields.
 */
public class BillingManager implements BillingClientListener, AcknowledgeListener, ConsumeListener {
    /**
     * The same constant string goes to both server verifications and to both device verifiers
     * built in initialize. Nothing else in this class reads it.
     */
    private static final String mKaBillingKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6ANhP7haJrdb3IAE53FTbRbFhfFqoLE93te4RYxXb+i5wJ/0oKoQtqUW0Z/5pL9b8yWxKL2ELtEqyCMLNFQO3CqsTMUtWEC+vcCc19wUJG5GuEAN+y9pu+4tC7eJo3N0+umskMZip0aUE4bA/FudOVXo4sqqqTqvIxWuPnoMO4rVEkIDdk4p/3qrbXs5Tlcy9zURqaclahPAcKf7kTkxcHwMpWJwKaZfzJ6b4kdfBoAlLbMByNQb0PYJTIBIDzR9J8w6fj46wbec5VzYRZ5SQMbvnJkyPqxmI4/SbIHC/VjU4me5aTuiMxF5o0v7p2pNF8FDbaIVRzwVu4SuvzV3IQIDAQAB";
    private static final String ERROR_EXPIRED_SUBSCRIPTION = "error_expired_subscription";
    private static final String ERROR_MULTIPLE_SUBSCRIPTIONS = "error_multiple_subscriptions";

    /**
     * Retries left after a disconnect. Each disconnect callback schedules at most one retry and
     * decrements this value, and nothing resets it, so the process makes at most ten retries in
     * total however often the connection drops.
     */
    private int autoReconnectCount = 10;

    private BillingClientV3 mBilling;
    private InAppVerifierHandler mInAppVerifierHandler;
    private SubscriptionVerifierHandler mSubscriptionVerifierHandler;

    /**
     * Eagerly created singleton. Game code reaches billing through getInstance, and every listener
     * created here refers back to this same instance and its fields.
     */
    private static BillingManager mInstance = new BillingManager();
    public static BillingManager getInstance() {return mInstance;}

    /**
     * Together these three flags gate getIsInitialized. The first is set when the client
     * connection finishes, and the other two when the in-app and subscription history queries
     * return OK. Code here only ever sets them to true, so once all three are true they stay true
     * across disconnects and reconnects.
     */
    private boolean mIsBillingClientInit = false;
    private boolean mIsOwnedNonSubscriptionInit = false;
    /**
     * Read from native config on each initialize. When true, items are granted only after
     * verification decides. When false, the item is consumed or acknowledged first, and
     * verification still runs, but its outcome is only logged.
     */
    private boolean mIsIapVerificationEnable = false;
    private boolean mIsServerVerify = false;
    private boolean mIsIapLogToAnalytics = true;
    private boolean mIsOwnedSubscriptionInit = false;
    /**
     * Starts true and is replaced by the client's reported capability in onInitializationFinished.
     * It chooses between the ProductDetails and SkuDetails calls for detail queries, purchases,
     * titles and history queries.
     */
    private boolean mIsProductDetailsSupported = true;


    /**
     * Catalog built by setupAllProduct. It is replaced as a whole on each initialize, including
     * reconnect retries, so details stored on the old Product objects are dropped and fetched
     * again.
     */
    private List<Product> mAllProducts = new ArrayList<Product>();
    /**
     * Owned non-consumables and subscriptions, keyed by product id and holding the latest Purchase
     * seen. Consumables are never put here. The map is cleared when the client finishes connecting
     * and refilled by the history queries and by acknowledgements.
     */
    private Map<String, Purchase> mOwnedItems = new HashMap<String, Purchase>();
    /**
     * Static count of successful consume and acknowledge callbacks in this process. The
     * older-format analytics event sends it as its count field.
     */
    private static int SuccessfulCount = 0;
    /**
     * Product of the most recent purchase, subscribe or upgrade request. Attempt and fail logs
     * describe this product rather than the purchase's own, and success logs fire only when the
     * purchased product matches it.
     */
    private static Product AttemptingProduct = null;
    /**
     * Product id to integer table. The log builders read it for the value and usd_price fields. It
     * is filled from the flight table when that parses, and from the built-in list otherwise.
     */
    private static Map<String, Object> ProductUSDollar = new HashMap<String, Object>();

    /**
     * Turns response codes into names for error logs, response JSON and analytics. Any code not
     * listed, such as CustomResponseCode.UNKNOWN or a server error code, comes out as its number
     * or as Unknown, depending on the caller.
     */
    private Map<Integer, String> billingResponseCodeMap = new HashMap<Integer, String>() {{
        // 不合Google Billing定義的CustomResponseCode
        put(CustomResponseCode.VERIFIED_FAIL, "VERIFIED_FAIL");
        put(CustomResponseCode.NOT_INIT, "NOT_INIT");
        put(CustomResponseCode.JSON_PARSE_FAILED, "JSON_PARSE_FAILED");
        put(CustomResponseCode.JSON_FORMAT_ERROR, "JSON_FORMAT_ERROR");

        // 內建BillingResponseCode
        put(BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
        put(BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        put(BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        put(BillingResponseCode.OK, "OK");
        put(BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        put(BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        put(BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        put(BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        put(BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        put(BillingResponseCode.ERROR, "ERROR");
        put(BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        put(BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
    }};


    /**
     * Source-retention annotation used only as a holder of int constants. Its values do not
     * overlap the billing library's response codes, so both kinds can share billingResponseCodeMap
     * and the failure paths.
     */
    @Retention(RetentionPolicy.SOURCE)
    static public @interface CustomResponseCode {
        int UNKNOWN = 999;
        int VERIFIED_FAIL = 101;
        int NOT_INIT = 102;
        int JSON_PARSE_FAILED = 103;
        int JSON_FORMAT_ERROR = 104;
    }
    /**
     * Expiry time taken from the latest subscription server verification. It stays pending until
     * getResponseTextFromPurchase adds it to the next OK subscription response and clears it.
     */
    private String mSubExpireTimeStamp = "";
    
    private final int TESTER_PURCHASE_TYPE_NUM = 0;
    /**
     * Starts true because the constant is 0. Each in-app or subscription server verification then
     * overwrites it from its purchaseType field. It decides whether revenue events are sent and
     * what is_sandbox reports on verified events.
     */
    private boolean mIsTester = TESTER_PURCHASE_TYPE_NUM == 0;

    /**
     * Builds the in-app and subscription verifier handlers, reads the feature flags from native
     * config, builds the catalog and starts the billing connection. onInitializationFinished or
     * onBillingServiceDisconnected follows asynchronously. The reconnect timer also reruns this
     * method, which replaces the handlers, catalog and client but leaves the init flags and owned
     * items as they were until the new connection finishes.
     */
    public void initialize(Application application, String consumableStr, String non_consumableStr, String subscriptionStr) {
        Log.d("IapTest", "start init billing manager");

        IapServerVerification iapServerVerification = new IapServerVerification(
                AppInfo.getPackageName(),
                AppInfo.getPackageName(),
                mKaBillingKey,
                "CLIENT_SECRET_PLACEHOLDER"
        );

        DeviceVerifier deviceVerifier = new DeviceVerifier(mKaBillingKey);
        mInAppVerifierHandler = new InAppVerifierHandler(iapServerVerification, deviceVerifier);
        // Whether verification gates rewards depends on the device's default country code, which
        // is resolved natively. The next two reads pass the current field values as their
        // defaults.
        mIsIapVerificationEnable = NativeUtil.getIsIapVerificationEnable(Locale.getDefault().getCountry());
        mIsServerVerify = NativeUtil.getIsIapServerVerify(mIsServerVerify);
        mIsIapLogToAnalytics = NativeUtil.getIsIapLogToAnalytics(mIsIapLogToAnalytics);

        SubscriptionServerVerification subscriptionServerVerification = new SubscriptionServerVerification(
                AppInfo.getPackageName(),
                AppInfo.getPackageName(),
                mKaBillingKey,
                "CLIENT_SECRET_PLACEHOLDER"
        );

        DeviceVerifier subscriptionDeviceVerifier = new DeviceVerifier(mKaBillingKey);
        mSubscriptionVerifierHandler = new SubscriptionVerifierHandler(subscriptionServerVerification, subscriptionDeviceVerifier);
        // The catalog must exist before the client is created, because the connection callback
        // immediately fetches details for every catalog product and matches the answers against
        // it.
        setupAllProduct(consumableStr, non_consumableStr, subscriptionStr);
        mBilling = new BillingClientV3(application, this);
        mBilling.initialize();
        // Loaded after the connection starts. The log builders read the table whenever an event
        // fires, so an event sent before this point finds no value for its product.
        getProductUSDollarfromFlight();

    }

    /**
     * True once the connection has finished and both history queries have returned OK. A failed
     * history query leaves it false until a later query succeeds, which only happens through
     * queryAllInventory or a new connection.
     */
    public boolean getIsInitialized() {
        //Is billing data initialized, not if billing connection is ready
        boolean isInitialized = mIsBillingClientInit && mIsOwnedNonSubscriptionInit && mIsOwnedSubscriptionInit;
        return isInitialized;
    }

    /**
     * Adds the live connection check. Purchases, restores and ownership queries are refused after
     * a disconnect even though the init flags stay true.
     */
    private boolean getIsBillingReady() {
        return getIsInitialized() && mBilling.getBillingClientIsReady();
    }

    /**
     * Splits each comma-separated list into products of one type: consumables first, then
     * non-consumables, then subscriptions. For example "a,b", "c" and "d" give four products in
     * that order. String.split returns the whole input when it has no comma, so an empty list
     * string still adds one product whose id is the empty string.
     */
    private void setupAllProduct(final String consumableStr, final String non_consumableStr, final String subscriptionStr) {
        List<Product> products = new ArrayList<Product>();

        // Spaces around commas are kept, so "a, b" gives an id starting with a space, and that id
        // will not match a store id.
        List<String> consumable = new ArrayList<>(Arrays.asList(consumableStr.split(",")));
        for (int i = 0; i < consumable.size(); i++) {
            Product p = new Product(consumable.get(i), Product.ProductType.CONSUMABLE);
            products.add(p);
        }

        List<String> non_consumable = new ArrayList<>(Arrays.asList(non_consumableStr.split(",")));
        for (int i = 0; i < non_consumable.size(); i++) {
            Product p = new Product(non_consumable.get(i), Product.ProductType.NONCONSUMABLE);
            products.add(p);
        }

        List<String> subscription = new ArrayList<>(Arrays.asList(subscriptionStr.split(",")));
        for (int i = 0; i < subscription.size(); i++) {
            Product p = new Product(subscription.get(i), Product.ProductType.SUBSCRIPTION);
            products.add(p);
        }
        mAllProducts = products;
        Log.d("IapTest", "set up all product");
    }

    // Search for product by productId
    public Product getProduct(String id) {
        // Linear scan that returns the first catalog entry with an equal id, or null when none
        // matches. Callers must handle null, and duplicate ids in the lists make later copies
        // unreachable.
        Product result = null;
        for (Product product : mAllProducts) {
            if (id.equals(product.getProductId())) {
                result = product;
                break;
            }
        }
        return result;
    }

    /**
     * Answers false whenever billing is not ready, even for items already recorded in mOwnedItems.
     */
    public boolean isProductOwned(String productId){
        return getIsBillingReady() && mOwnedItems.containsKey(productId);
    }

    /**
     * Sends the whole catalog to native as a JSON array, but only once initialized. Before that,
     * no callback is made at all. Titles come from ProductDetails or SkuDetails, according to the
     * capability flag. An exception, such as details still missing for a product, ends the loop,
     * and the array built so far is still sent.
     */
    public void getAllIapDetails(){
        JSONArray allProductDetails = new JSONArray();
        if (getIsInitialized()){
            try {
                for (Product product : mAllProducts){
                    JSONObject details = new JSONObject();
                    details.put("price_amount_micros", product.getPriceInMicros());
                    details.put("price_currency_code", product.getPriceCurrencyCode());
                    details.put("price", product.getLocalPrice());
                    details.put("productId", product.getProductId());
                    // Converts micros to a unit amount, for example 4990000 micros gives 4.99.
                    details.put("price_amount", ((double)product.getPriceInMicros())/1E6);
                    details.put("type", "");
                    if (mIsProductDetailsSupported){
                        details.put("title", product.getProductDetails().getTitle());
                        details.put("description", product.getProductDetails().getDescription());
                    }
                    else {
                        details.put("title", product.getSkuDetails().getTitle());
                        details.put("description", product.getSkuDetails().getDescription());
                    }

                    allProductDetails.put(details);
                }
            } catch (Exception ignored) {}
            // Delivered on the GL thread by onGetAllIapDetails, never on the caller's thread.
            onGetAllIapDetails(allProductDetails.toString());
        }
    }

    /**
     * Checks readiness, catalog membership and loaded details before launching the billing flow.
     * Each refusal reports failure to native at once. The result of a launched flow arrives later
     * in onPurchasesUpdated.
     */
    public void purchaseProduct(Activity activity, String productId) {
        if (!getIsBillingReady()){
            Log.e("IapTest", "purchase fail, getIsBillingReady() == false");
            onPurchaseFailed(null, CustomResponseCode.NOT_INIT, false);
            return;
        }

        Product product =getProduct(productId);

        if (product == null) {
            Log.e("IapTest", "purchase fail, product == null");
            onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
            return;
        }

        if(mIsProductDetailsSupported){
            if (product.getProductDetails() == null) {
                Log.e("IapTest", "purchase fail, product.getProductDetails() == null");
                // Starts a new details fetch so that a later retry can succeed, while this attempt
                // still fails as ITEM_UNAVAILABLE.
                queryAllProductDetails();
                onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                return;
            }
            else {
                mBilling.purchase(activity, product);
            }
        }
        else {
            if (product.getSkuDetails() == null) {
                Log.e("IapTest", "purchase fail, product.getProductDetails() == null");
                queryAllProductDetails();
                onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                return;
            }
            else {
                mBilling.skuPurchase(activity, product);
            }
        }

        // The attempt is recorded only after a flow is launched. AttemptingProduct stays set so
        // the later success or fail log can be matched against it.
        AttemptingProduct = product;
        logIapAttempt(null);
    }

    // Tell Billing Service purchase item id
    // Activity is needed because Billing need to launch the Google purchase pop up UI
    public void subscribeProduct(final Activity activity, final String productId) {
        // The readiness and catalog checks run before the history query. The details check waits
        // for the callback, because it is needed only when no subscription exists yet.
        if (!getIsBillingReady()){
            Log.e("IapTest", "subscribe fail, getIsBillingReady() == false");
            onPurchaseFailed(null, CustomResponseCode.NOT_INIT, false);
            return;
        }

        final Product product =getProduct(productId);

        if (product == null) {
            Log.e("IapTest", "subscribe fail, product == null");
            onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
            return;
        }

        // Existing subscriptions are looked up first. If any exist, the first one is upgraded to
        // the requested product instead of starting a second subscription. That path returns
        // without setting AttemptingProduct or logging an attempt.
        mBilling.querySubscriptionsPurchaseHistoryAsync(mIsProductDetailsSupported, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases.size() > 0){
                    // More than one subscription only triggers a localized warning toast on the UI
                    // thread. The first purchase in the list is still the one that gets upgraded.
                    if (purchases.size() > 1){
                        AppActivity.getActivityRef().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GameApp.mContext, NativeUtil.getLanguageTextByKey(ERROR_MULTIPLE_SUBSCRIPTIONS), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    Product product = getProduct(productId);

                    if (product == null) {
                        onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                        return;
                    }

                    mBilling.upgradeSubscription(activity, purchases.get(0), product);
                    return;
                }

                // With no current subscription, the normal subscribe flow needs loaded details,
                // and it uses the same refetch-and-fail fallback as purchaseProduct.
                if(mIsProductDetailsSupported){
                    if (product.getProductDetails() == null) {
                        Log.e("IapTest", "subscribe fail, productDetails == null");
                        queryAllProductDetails();
                        onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                        return;
                    }

                    mBilling.subscribe(activity, product);
                }
                else {
                    if (product.getSkuDetails() == null) {
                        Log.e("IapTest", "subscribe fail, productDetails == null");
                        queryAllProductDetails();
                        onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                        return;
                    }
                    mBilling.skuPurchase(activity, product);
                }

                // Set inside the callback, so it stays unchanged until the history query answers.
                AttemptingProduct = product;
                logIapAttempt(null);
            }
        });
    }

    // Tell Billing Service purchase item id
    // Activity is needed because Billing need to launch the Google purchase pop up UI
    public void upgradeSubscriptionProduct(final Activity activity, final String productId) {
        // Unlike subscribeProduct, this method checks details before the history query and
        // requires the query to return OK. It never starts a fresh subscription.
        if (!getIsBillingReady()){
            Log.e("IapTest", "subscribe fail, getIsBillingReady() == false");
            onPurchaseFailed(null, CustomResponseCode.NOT_INIT, false);
            return;
        }

        final Product product =getProduct(productId);

        if (product == null) {
            Log.e("IapTest", "subscribe fail, product == null");
            onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
            return;
        }

        if(mIsProductDetailsSupported){
            if (product.getProductDetails() == null) {
                Log.e("IapTest", "subscribe fail, productDetails == null");
                queryAllProductDetails();
                onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                return;
            }

        }
        else{
            if (product.getSkuDetails() == null) {
                Log.e("IapTest", "subscribe fail, productDetails == null");
                queryAllProductDetails();
                onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                return;
            }
        }

        // An existing subscription is upgraded from the first entry. With none, an
        // expired-subscription toast is shown and native is told the transaction ended, with no
        // failure reported or logged.
        mBilling.querySubscriptionsPurchaseHistoryAsync(mIsProductDetailsSupported, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.e("IapTest", "query non consumable history fail");
                    onPurchaseFailed(null, billingResult.getResponseCode(), false);
                    return;
                }

                // Several subscriptions show the long warning toast, and the first is still the
                // one upgraded.
                if (purchases.size() > 0){
                    if (purchases.size() > 1){
                        AppActivity.getActivityRef().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GameApp.mContext, NativeUtil.getLanguageTextByKey(ERROR_MULTIPLE_SUBSCRIPTIONS), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    Product product = getProduct(productId);

                    if (product == null) {
                        onPurchaseFailed(null, BillingResponseCode.ITEM_UNAVAILABLE, false);
                        return;
                    }

                    mBilling.upgradeSubscription(activity, purchases.get(0), product);
                }
                else {
                    AppActivity.getActivityRef().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GameApp.mContext, NativeUtil.getLanguageTextByKey(ERROR_EXPIRED_SUBSCRIPTION), Toast.LENGTH_LONG).show();
                        }
                    });

                    onPurchaseEnded();
                }
            }
        });

        // This runs right after the query is issued, before its callback, so the attempt is logged
        // even when the callback later finds nothing to upgrade or fails.
        AttemptingProduct = product;
        logIapAttempt(null);
    }

    /**
     * Replays owned items from mOwnedItems without asking the store. Owned non-consumables are
     * reported as restored, owned subscriptions go through verification, and consumables are
     * skipped. Among the VIP subscription ids, only the one with the latest purchase time is
     * handled, after the loop. For example, weekly bought at time 100 and monthly at 200 leaves
     * only monthly handled. count tallies handled items, and zero calls onRestoreEmpty.
     */
    public void restoreAllPurchase(){
        if (!getIsBillingReady()) {
            onRestoreAllFailed(CustomResponseCode.NOT_INIT);
            return;
        }

        int count = 0;
        // Long.MIN_VALUE makes the first owned VIP purchase win the comparison. Equal times keep
        // the earlier catalog entry.
        long latestTime = Long.MIN_VALUE;
        String latestVIPSubscriptionId = "";

        for (Product product : mAllProducts){
            if (product.getProductType() == Product.ProductType.NONCONSUMABLE){
                if (!mOwnedItems.containsKey(product.getProductId())){
                    continue;
                }
                onRestore(mOwnedItems.get(product.getProductId()));
            }
            else if (product.getProductType() == Product.ProductType.SUBSCRIPTION){
                if (!mOwnedItems.containsKey(product.getProductId())){
                    continue;
                }
                //Always send the latest purchase for vip subscription
                if (isVipSubscriptionId(product.getProductId())){
                    Purchase pur = mOwnedItems.get(product.getProductId());
                    if (pur.getPurchaseTime() > latestTime){
                        latestTime = pur.getPurchaseTime();
                        latestVIPSubscriptionId = product.getProductId();
                    }
                    continue;
                }

                // With verification off, the subscription is acknowledged or restored right away.
                // The verification below then runs in both cases, and it may acknowledge or
                // restore again when verification is on.
                if (!mIsIapVerificationEnable){
                    Purchase pur = mOwnedItems.get(product.getProductId());
                    if (!pur.isAcknowledged()){
                        Log.d("IapTest", "sub verify success, not acknowledged");
                        acknowledgePurchase(pur);
                    }
                    else{
                        Log.d("IapTest", "sub verify success, is acknowledged");
                        onRestore(pur);
                    }
                }

                verifySubscriptionPurchase(mOwnedItems.get(product.getProductId()));
            }
            else{
                continue;
            }
            count++;
        }

        // A non-empty id means at least one VIP subscription was owned. It gets the same treatment
        // as other subscriptions and adds one to count.
        if (!latestVIPSubscriptionId.isEmpty()){
            if (!mIsIapVerificationEnable){
                Purchase p = mOwnedItems.get(latestVIPSubscriptionId);
                if (!p.isAcknowledged()){
                    Log.d("IapTest", "sub verify success, not acknowledged");
                    acknowledgePurchase(p);
                }
                else{
                    Log.d("IapTest", "sub verify success, is acknowledged");
                    onRestore(p);
                }
            }
            verifySubscriptionPurchase(mOwnedItems.get(latestVIPSubscriptionId));
            count++;
        }

        // Reached with zero when nothing owned matched a non-consumable or subscription in the
        // catalog, including when mOwnedItems is empty.
        if (count == 0){
            onRestoreEmpty();
        }
    }

    /**
     * Consumes every owned non-subscription item through the debug consume path. That path reports
     * to its own listener rather than to this class's consume callbacks, so no grant reaches
     * native. A purchase's ids are removed from mOwnedItems only when the store answers OK.
     */
    public void debugConsumeAll(){
        Log.d("IapTest", "start debug consume");
        if (mOwnedItems.size() == 0){
            Log.d("IapTest", "nothing to consume");
            return;
        }

        Set<String> allKeys = mOwnedItems.keySet();
        for (final String key : allKeys){
            if (getProduct(key).getProductType() == Product.ProductType.SUBSCRIPTION){
                continue;
            }

            final Purchase purchase = mOwnedItems.get(key);

            mBilling.debugConsume(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // Removal happens in the async callback, after the loop over the key set has
                    // finished issuing requests.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        //Remove items once the consume request is done
                        List<String> products = purchase.getProducts();
                        for (String id : products){
                            mOwnedItems.remove(id);
                            NativeUtil.onDebugConsume(id);
                            Log.d("IapTest", "debug consume, id : " + id);
                        }
                    }
                    else{
                        Log.e("IapTest", "debug consume fail");
                    }
                }
            });
        }
    }

    /**
     * Both history queries run asynchronously and independently. Each sets its own init flag only
     * when it returns OK, and they can finish in either order.
     */
    public void queryAllInventory(){
        Log.d("IapTest", "QueryAllInventory: Check all purchase history");
        queryNonSubscriptionInventory();
        querySubscriptionInventory();
    }

    /**
     * Fetches details in two requests, one for in-app ids and one for subscription ids, through
     * either the ProductDetails or the SkuDetails API. Each returned entry is stored on the
     * catalog product with the same id, and ids not in the catalog are ignored. A non-OK or empty
     * answer is only logged, which leaves those products without details until the next call.
     */
    private void queryAllProductDetails() {
        if (mAllProducts.size() == 0){
            return;
        }

        final List<String> nonSubProductList = new ArrayList<String>();
        for (Product product : mAllProducts) {
            if (!product.getProductType().equals(Product.ProductType.SUBSCRIPTION)) {
                nonSubProductList.add(product.getProductId());
                Log.d("IapTest", "non sub list add : " + product.getProductId());
            }
        }
        final List<String> subProductList = new ArrayList<String>();
        for (Product product : mAllProducts) {
            if (product.getProductType().equals(Product.ProductType.SUBSCRIPTION)) {
                subProductList.add(product.getProductId());
                Log.d("IapTest", "sub list add : " + product.getProductId());
            }
        }

        // The choice must match the one purchaseProduct makes, because a product only gets the
        // detail kind fetched here.
        if(mIsProductDetailsSupported){
            Log.d("IapTest", "start query details");

            mBilling.querySkuDetails(nonSubProductList, BillingClient.SkuType.INAPP, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(
                        BillingResult billingResult, List<ProductDetails> list) {

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||  list.size() <= 0){
                        Log.e("IapTest", "product detail non sub init fail");
                        return;
                    }

                    for (ProductDetails details : list){
                        String productId = details.getProductId();
                        Product product = getProduct(productId);
                        if (product != null){
                            product.updateProductDetails(details);
                        }
                    }
                }
            });

            mBilling.querySkuDetails(subProductList, BillingClient.SkuType.SUBS, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(
                        BillingResult billingResult, List<ProductDetails> list) {

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||  list.size() <= 0){
                        Log.e("IapTest", "product detail subscription init fail");
                        return;
                    }

                    for (ProductDetails details : list){
                        String productId = details.getProductId();
                        Product product = getProduct(productId);
                        if (product != null){
                            product.updateProductDetails(details);
                        }
                    }
                }
            });
        }
        else{
            mBilling.querySkuDetailsReal(nonSubProductList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(
                        BillingResult billingResult, List<SkuDetails> list) {

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||  list.size() <= 0){
                        Log.e("IapTest", "product detail (sku) non sub init fail");
                        return;
                    }
                    else{
                        for (SkuDetails details : list){
                            String sku = details.getSku();
                            Product product = getProduct(sku);
                            if (product != null){
                                product.updateSkuDetails(details);
                            }
                        }

                        Log.d("IapTest", "product detail (sku) non sub init");
                    }
                }
            });

            mBilling.querySkuDetailsReal(subProductList, BillingClient.SkuType.SUBS, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(
                        BillingResult billingResult, List<SkuDetails> list) {

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||  list.size() <= 0){
                        Log.e("IapTest", "product detail sub (sku) init fail");
                        return;
                    }
                    else{
                        for (SkuDetails details : list){
                            String sku = details.getSku();
                            Product product = getProduct(sku);
                            if (product != null){
                                product.updateSkuDetails(details);
                            }
                        }

                        Log.d("IapTest", "product detail (sku) sub init");
                    }
                }
            });
        }
    }


    // 看玩家還沒有消耗非消耗品和訂閱
    private void queryNonSubscriptionInventory() {
        // A non-OK answer returns before mIsOwnedNonSubscriptionInit is set. getIsInitialized then
        // stays false, and purchases are refused until a later query succeeds.
        mBilling.queryIAPPurchaseHistoryAsync(mIsProductDetailsSupported, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.e("IapTest", "query non consumable history fail");
                    return;
                }

                // An empty history still counts as a successful sync and sets the flag.
                if (list.size() == 0){
                    Log.d("IapTest", "no non subscription history");
                    mIsOwnedNonSubscriptionInit = true;
                    return;
                }

                // Only purchases in the PURCHASED state are handled, and the first product id of
                // each decides its type. Consumables still present in history go through the same
                // consume-and-verify path as a new purchase. Non-consumables are recorded in
                // mOwnedItems before any acknowledge or restore.
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        List<String> products = purchase.getProducts();
                        String firstProductId = products.get(0);
                        Product info = getProduct(firstProductId);

                        if (info.getProductType() == Product.ProductType.CONSUMABLE){
                            Log.d("IapTest", "found consumable history, id : " + purchase.getProducts().get(0));
                            // With verification off, the item is consumed first and verification
                            // only logs. With it on, verifyConsumablePurchase decides whether to
                            // consume.
                            if (!mIsIapVerificationEnable) {
                                Log.d("IapTest", "give reward then verify");
                                consumePurchase(purchase);
                            }
                            verifyConsumablePurchase(purchase);
                        }
                        else if (info.getProductType() == Product.ProductType.NONCONSUMABLE) {
                            final String productId = products.get(0);
                            Log.d("IapTest", "found non consumable history, id : " + productId);
                            //Replace item if multiple product is found
                            if (mOwnedItems.containsKey(productId)){
                                mOwnedItems.remove(productId);
                            }
                            mOwnedItems.put(productId, purchase);
                            // With verification off, a non-consumable is acknowledged if new or
                            // reported restored if already acknowledged, and then still verified
                            // for logging.
                            if (!mIsIapVerificationEnable) {
                                Log.d("IapTest", "give reward then verify");
                                if (!purchase.isAcknowledged()){
                                    Log.d("IapTest", "non consumable verify success, not acknowledged");
                                    acknowledgePurchase(purchase);
                                }
                                else{
                                    Log.d("IapTest", "non consumable verify success, is acknowledged");
                                    onRestore(purchase);
                                }
                            }
                            verifyNonConsumablePurchase(purchase);
                        }
                    }
                }
                // Set after the loop issues its requests. The consume, acknowledge and verify
                // results may still be pending when initialization reports complete.
                mIsOwnedNonSubscriptionInit = true;
                Log.d("IapTest", "query non subscription history finish");
            }
        });
    }

    private void querySubscriptionInventory() {
        // Same pattern for subscriptions. The non-OK answer leaves mIsOwnedSubscriptionInit false,
        // and an empty history also tells native there is nothing to restore.
        mBilling.querySubscriptionsPurchaseHistoryAsync(mIsProductDetailsSupported, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    Log.e("IapTest", "query sub history fail");
                    return;
                }

                if (list.size() == 0){
                    Log.d("IapTest", "no sub history");
                    mIsOwnedSubscriptionInit = true;
                    onRestoreEmpty();
                    return;
                }

                // Multiple subscriptions trigger a warning, but every PURCHASED one is still
                // processed. For the same product id, the later list entry replaces the earlier
                // one in mOwnedItems.
                if (list.size() > 1){
                    AppActivity.getActivityRef().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GameApp.mContext, NativeUtil.getLanguageTextByKey(ERROR_MULTIPLE_SUBSCRIPTIONS), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                for (Purchase purchase : list) {
                    // A purchase whose first id belongs to a non-subscription product is skipped
                    // here, because the other query handles it.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        List<String> products = purchase.getProducts();
                        Product info = getProduct(products.get(0));
                        if (info.getProductType().equals(Product.ProductType.SUBSCRIPTION)) {
                            Log.d("IapTest", "found subscription history, id : " + info.getProductId());
                            //Replace item if multiple product is found
                            if (mOwnedItems.containsKey(info.getProductId())){
                                mOwnedItems.remove(info.getProductId());
                            }
                            mOwnedItems.put(info.getProductId(), purchase);
                            if (!mIsIapVerificationEnable) {
                                if (!purchase.isAcknowledged()){
                                    Log.d("IapTest", "sub verify success, not acknowledged");
                                    acknowledgePurchase(purchase);
                                }
                                else{
                                    Log.d("IapTest", "sub verify success, is acknowledged");
                                    onRestore(purchase);
                                }
                            }
                            verifySubscriptionPurchase(purchase);
                        }
                    }
                }
                mIsOwnedSubscriptionInit = true;
                Log.d("IapTest", "query sub history finish");
            }
        });
    }

    // 消耗品本地驗證
    private void verifyConsumablePurchase(final Purchase purchase) {
        // Runs the local check (false) first, and only when it succeeds, the server check (true).
        // A server request is therefore never made for a purchase that fails locally. Both stages
        // share the same outcome rules on failure.
        mInAppVerifierHandler.verifyPurchase(purchase, false, new VerifyListener() {
            @Override
            public void onVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                Log.d("IapTest", "consumable local verify success, result: " + KaSubResult.toString());

                // 需要留下交易記錄這時需要去驗證玩家不申請, 所以要發到server作進一步驗證
                mInAppVerifierHandler.verifyPurchase(purchase, true, new VerifyListener() {
                    @Override
                    public void onVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                        final boolean isServerVerification = true;

                        // purchaseType present and 0 sets the tester flag, present with any other
                        // value leaves it unchanged, and absent or null clears it. A parse error
                        // leaves it as it was and is logged.
                        try {
                            Log.d("IapTest", "consumable server verify success, result: " + KaSubResult.toString());
                            if(KaSubResult.has("purchaseType") && !KaSubResult.isNull("purchaseType")) {
                                if(KaSubResult.getInt("purchaseType") == 0)
                                    mIsTester = true;
                            }
                            else
                                mIsTester = false;
                        } catch (Exception e){
                            e.printStackTrace();
                            KaErrorLog.getSharedInstance().logError("verifyConsumablePurchase Failed","mIsTester json parse fail");
                        }

                        // With verification off, the caller has already consumed the purchase, so
                        // only the success is logged here.
                        if (!mIsIapVerificationEnable) {
                            logIapSuccess(purchase, isServerVerification, true);
                            return;
                        }

                        // 不給玩家重複購買該商品
                        try {
                            // A consumptionState of 0 takes the normal consume path, whose
                            // callback tells native to grant the item. Any other value takes the
                            // debug consume path, which only clears the purchase from the store
                            // and notifies nothing. A result without consumptionState does
                            // neither.
                            if(KaSubResult.has("consumptionState")) {
                                //YES consumptionState = 1; NO consumptionState = 0
                                if (KaSubResult.getInt("consumptionState") == 0) {
                                    Log.d("IapTest", "consumable server verify success, not consumed");
                                    consumePurchase(purchase);
                                } else {
                                    Log.d("IapTest", "consumable server verify success, is consumed");
                                    mBilling.debugConsume(purchase, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String s) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                                Log.d("IapTest", "debug consume consumable");
                                            }
                                            else{
                                                Log.e("IapTest", "debug consume consumable fail");
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            KaErrorLog.getSharedInstance().logError("verifyConsumablePurchase Failed", "consumptionState json parse fail");
                        }
                    }

                    @Override
                    public void onVerificationFailed(Purchase purchase, KaServerError kaServerError) {
                        // Only server error code 310003 is reported as a failed purchase. Any
                        // other error still consumes, so the player receives the item. With
                        // verification off, only the fail log is written.
                        if (mIsIapVerificationEnable){
                            if (kaServerError.getErrorCode() == 310003){
                                Log.e("IapTest", "consumable server verify fail");
                                onPurchaseFailed(purchase, kaServerError.getErrorCode(), true);
                            }
                            else{
                                // 有給玩家正版因為不是因為驗證失敗而失敗所以還是要還玩家商品不然付錢不還商品是大事
                                consumePurchase(purchase);
                            }
                        }
                        else{
                            logIapFail(purchase, CustomResponseCode.VERIFIED_FAIL, false);
                        }
                    }
                });
            }

            @Override
            public void onVerificationFailed(Purchase purchase, KaServerError kaServerError) {
                // Local failure uses the same split as the server failure above: 310003 fails,
                // other codes consume, and with verification off, only logging.
                if (mIsIapVerificationEnable){
                    if (kaServerError.getErrorCode() == 310003){
                        Log.e("IapTest", "consumable local verify fail");
                        onPurchaseFailed(purchase, kaServerError.getErrorCode(), true);
                    }
                    else{
                        // 有給玩家正版因為不是因為驗證失敗而失敗所以還是要還玩家商品不然付錢不還商品是大事
                        consumePurchase(purchase);
                    }
                }
                else{
                    logIapFail(purchase, CustomResponseCode.VERIFIED_FAIL, false);
                }
            }
        });
    }

    // 驗證不可回收道具的驗證
    private void verifyNonConsumablePurchase(final Purchase purchase) {
        // Same local-then-server sequence. Success ends in acknowledge for a new purchase or
        // restore for an already acknowledged one, and each of these notifies native.
        mInAppVerifierHandler.verifyPurchase(purchase, false, new VerifyListener() {
            @Override
            public void onVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                Log.d("IapTest", "non consumable local verify success");

                final boolean isServerVerification = true;

                // The server stage runs only inside the local success callback, so the two checks
                // are strictly ordered.
                mInAppVerifierHandler.verifyPurchase(purchase, isServerVerification, new VerifyListener() {
                    @Override
                    public void onVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                        Log.d("IapTest", "non consumable server verify success");

                        try {
                            if(KaSubResult.has("purchaseType") && !KaSubResult.isNull("purchaseType")) {
                                if (KaSubResult.getInt("purchaseType") == 0)
                                    mIsTester = true;
                            } else
                                mIsTester = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            KaErrorLog.getSharedInstance().logError("verifyNonConsumablePurchase Failed", "mIsTester json parse fail");
                        }

                        if (!mIsIapVerificationEnable) {
                            logIapSuccess(purchase, isServerVerification, true);
                            return;
                        }

                        // The acknowledgement result arrives in onPurchaseAcknowledged, which
                        // records ownership and reports completion.
                        if (!purchase.isAcknowledged()){
                            Log.d("IapTest", "non consumable server verify success, not acknowledged");
                            acknowledgePurchase(purchase);
                        }
                        else{
                            Log.d("IapTest", "non consumable server verify success, is acknowledged");
                            onRestore(purchase);
                        }
                    }

                    @Override
                    public void onVerificationFailed(Purchase purchase, KaServerError kaServerError) {
                        // Errors other than 310003 still acknowledge or restore, so the player
                        // keeps a paid non-consumable even when the server check could not finish.
                        if (mIsIapVerificationEnable){
                            if (kaServerError.getErrorCode() == 310003){
                                Log.e("IapTest", "non consumable server verify fail");
                                onPurchaseFailed(purchase, kaServerError.getErrorCode(), true);
                            }
                            else{
                                if (!purchase.isAcknowledged()){
                                    acknowledgePurchase(purchase);
                                }
                                else{
                                    onRestore(purchase);
                                }
                            }
                        }
                        else{
                            logIapFail(purchase, CustomResponseCode.VERIFIED_FAIL, false);
                        }
                    }
                });
            }
            @Override
            public void onVerificationFailed(Purchase purchase, KaServerError kaServerError) {
                if (mIsIapVerificationEnable){
                    if (kaServerError.getErrorCode() == 310003){
                        Log.e("IapTest", "non consumable local verify fail");
                        onPurchaseFailed(purchase, kaServerError.getErrorCode(), true);
                    }
                    else{
                        if (!purchase.isAcknowledged()){
                            acknowledgePurchase(purchase);
                        }
                        else{
                            onRestore(purchase);
                        }
                    }
                }
                else{
                    logIapFail(purchase, CustomResponseCode.VERIFIED_FAIL, false);
                }
            }
        });
    }
    // 驗證訂閱驗證
    private void verifySubscriptionPurchase(final Purchase purchase) {

        // Subscription check, local then server. The server result also drives free-trial
        // detection, cancel logging, the pending expiry timestamp and renewal counting before the
        // acknowledge or restore decision.
        mSubscriptionVerifierHandler.verifyPurchase(purchase, false, new SubscriptionVerificationListener() {
            @Override
            public void onSubscriptionVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                Log.d("IapTest", "sub local verify success, not acknowledged");

                final boolean isServerVerification = true;
                mSubscriptionVerifierHandler.verifyPurchase(purchase, isServerVerification, new SubscriptionVerificationListener() {
                    @Override
                    public void onSubscriptionVerificationSuccess(final Purchase purchase, JSONObject KaSubResult) {
                        Log.d("IapTest", "sub server verify success");

                        // The previous payment state, stored natively, lets this result detect
                        // changes. newSubPayState stays -1 when the result has no paymentState,
                        // has it as null, or fails to parse.
                        int prevSubPayState = NativeUtil.getGPSubscriptionPaymentState();
                        int newSubPayState = -1;
                        try {
                            if(KaSubResult.has("purchaseType") && !KaSubResult.isNull("purchaseType")) {
                                if (KaSubResult.getInt("purchaseType") == 0)
                                    mIsTester = true;
                            } else
                                mIsTester = false;


                            if(!KaSubResult.isNull("paymentState"))
                                newSubPayState = KaSubResult.getInt("paymentState");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            KaErrorLog.getSharedInstance().logError("verifySubscriptionPurchase Failed", "json parse fail");
                        }

                        // Moving to payment state 2 from any other state records a free-trial
                        // start, but only when native has no trial recorded, and then logs the
                        // trial events allowed by their flags. For example, previous 1 and new 2
                        // logs the trial, while previous 2 and new 2 logs nothing.
                        if(newSubPayState == 2 && prevSubPayState != 2){
                            if(!NativeUtil.getFreeTrialStatus()){
                                setFreeTrialStartTime(purchase, KaSubResult);

                                if(FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true)) {
                                    String attributesJsonString = NativeUtil.getPhoenixAttributesJsonString();
                                    Product trialProduct = getProduct(purchase.getProducts().get(0));
                                    String trialSubscriptionLog = getPhoenixOldLogString(attributesJsonString, "trial", trialProduct, 0);
                                    KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", trialSubscriptionLog);
                                }
                                if(FlightHelper.getFlightValue("PNXLoggingConfig", "EnableSubscriptionTrialSuccess", "value", true)) {
                                    String IAPLoggingJsonString = NativeUtil.getIAPLoggingInfo();
                                    Product trialProduct = getProduct(purchase.getProducts().get(0));
                                    String subscriptionLog = getPhoenixLogString(IAPLoggingJsonString, "trial", trialProduct, 0, true, purchase.getOrderId(), purchase.getPurchaseToken(), getProduct(purchase.getProducts().get(0)).getPriceCurrencyCode(), purchase.getOriginalJson(), "");
                                    KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Subscription_Trial_Success", subscriptionLog);
                                }

                            }
                        }else if(newSubPayState == -1 && prevSubPayState != -1){
                            // Moving to -1 from any other state, including a result that simply
                            // lacks paymentState, logs an older-format cancel event and a
                            // subscription fail with code 1.
                            boolean isOldIapLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);
                            boolean isSubscriptionFailEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableSubscriptionFail", "value", true);

                            if(isOldIapLogEnabled) {
                                String attributesJsonString = NativeUtil.getPhoenixAttributesJsonString();
                                Product trialProduct = getProduct(purchase.getProducts().get(0));
                                String subscriptionCancelLog = getPhoenixOldLogString(attributesJsonString, "cancel", trialProduct, 1);
                                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", subscriptionCancelLog);
                            }
                            if(isSubscriptionFailEnabled){
                                logSubscriptionFail(purchase, 1, true, "");
                            }
                        }

                        // Stored after the comparisons so that the next verification compares
                        // against this result, and before the logging check below, which reads it
                        // back.
                        NativeUtil.setGPSubscriptionPaymentState(newSubPayState);

                        try {
                            // Kept for getResponseTextFromPurchase, which attaches it to the next
                            // OK subscription response and clears it. A result without
                            // expiryTimestamp clears any pending value.
                            mSubExpireTimeStamp = KaSubResult.has("expiryTimestamp") ? KaSubResult.getString("expiryTimestamp") : "";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            KaErrorLog.getSharedInstance().logError("verifySubscriptionPurchase Failed", "expiryTimestamp json parse fail");
                        }

                        // Logs a renewal success when the server order id shows a renewal count
                        // different from the stored one.
                        checkRenewCount(purchase, KaSubResult);

                        //If verification is not required, only log the success
                        if (!mIsIapVerificationEnable) {
                            // With verification off, success is logged unless the stored payment
                            // state is now 2. The caller has already acknowledged or restored the
                            // subscription.
                            if(NativeUtil.getGPSubscriptionPaymentState() != 2) {
                                logIapSuccess(purchase, isServerVerification, true);
                            }
                            return;
                        }

                        // Runs only with verification on. The acknowledge or restore here is what
                        // notifies native.
                        if (!purchase.isAcknowledged()){
                            Log.d("IapTest", "sub server verify success, not acknowledged");
                            acknowledgePurchase(purchase);
                        }
                        else{
                            Log.d("IapTest", "sub server verify success, is acknowledged");
                            onRestore(purchase);
                        }
                    }

                    // Subscription failures at either stage are always reported to native as
                    // VERIFIED_FAIL, whatever the verification flag. Unlike the in-app paths, no
                    // error code lets the purchase through.
                    @Override
                    public void onSubscriptionVerificationFailed(Purchase purchase, KaServerError keServerError) {
                        Log.e("IapTest", "sub server verify fail");
                        onPurchaseFailed(purchase, CustomResponseCode.VERIFIED_FAIL, true);
                    }
                });
            }

            @Override
            public void onSubscriptionVerificationFailed(Purchase purchase, KaServerError keServerError) {
                Log.e("IapTest", "sub local verify fail");
                onPurchaseFailed(purchase, CustomResponseCode.VERIFIED_FAIL, true);
            }
        });
    }


    /**
     * The result arrives in onPurchaseConsumed or onPurchaseConsumeFailed, because this class is
     * passed as the listener.
     */
    private void consumePurchase(Purchase item) {
        mBilling.consumePurchase(item, this);
    }

    /**
     * The result arrives in onPurchaseAcknowledged or onPurchaseAcknowledgeFailed.
     */
    private void acknowledgePurchase(Purchase item) {
        mBilling.acknowledgePurchase(item, this);
    }

    /**
     * Counts the success, records the purchase as owned for non-consumables and subscriptions, and
     * tells native on the GL thread that the transaction completed. A consumable reaches no case,
     * so only the counter changes. Success is logged here only with verification on, because with
     * it off the verifier logs success itself.
     */
    @Override
    public void onPurchaseAcknowledged(final Purchase purchase) {
        SuccessfulCount++;
        Product info = getProduct(purchase.getProducts().get(0));
        Log.d("IapTest", "acknowledge success, id : " + purchase.getProducts());

        switch (info.getProductType()) {
            case NONCONSUMABLE:
            case SUBSCRIPTION:
                String productId = info.getProductId();
                // 確認是否有重複item再放回mOwnedItems, 有的話replace掉
                if (mOwnedItems.containsKey(productId))
                    mOwnedItems.remove(productId);
                mOwnedItems.put(productId, purchase);

                // Built before posting, so a pending subscription expiry timestamp is read and
                // cleared on this thread, and the runnable only carries the finished string.
                final String responseText = getResponseTextFromPurchase(purchase, BillingResponseCode.OK);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.onTransactionCompleted(responseText);
                    }
                });

                if (mIsIapVerificationEnable){
                    logIapSuccess(purchase, mIsIapVerificationEnable, true);
                }
                break;
        }
    }

    /**
     * Native is notified directly on the calling thread, unlike the success path, which posts to
     * the GL thread.
     */
    @Override
    public void onPurchaseAcknowledgeFailed(Purchase purchase, int responseCode) {
        Log.e("IapTest", "acknowledge fail");
        NativeUtil.onTransactionFailed(getResponseTextFromPurchase(purchase, responseCode));

        if (mIsIapVerificationEnable){
            logIapFail(purchase, responseCode, mIsIapVerificationEnable);
        }
    }

    @Override
    public boolean isSkuConsumable(String sku) {
        return false;
    }

    @Override
    public void onPurchaseError(int responseCode) {

    }

    /**
     * The order matters here: the capability flag must be read before the details query picks its
     * API, and mOwnedItems is cleared before the history queries refill it.
     */
    @Override
    public void onInitializationFinished() {
        mIsBillingClientInit = true;
        mIsProductDetailsSupported = mBilling.getIsProductDetailsSupported();

        Log.d("IapTest", "billing client finish init");
        Log.d("IapTest", "is detail support : " + mIsProductDetailsSupported);
        queryAllProductDetails();
        // Clearing drops items from a previous connection, so a purchase refunded or expired since
        // then disappears from ownership once history returns.
        mOwnedItems.clear();
        queryAllInventory();

        // Background poller: once a second it checks whether every catalog product reports ready,
        // and once all do, it sends the catalog details to native one time. Each completed
        // connection starts its own poller.
        Thread getProductThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(1000);
                        boolean isAllReady = true;

                        for (Product product : mAllProducts) {
                            if(!product.getIsProductReady()){
                                isAllReady = false;
                            }
                        }

                        if (isAllReady){
                            break;
                        }
                    }

                    Log.d("IapTest", "getAllIapDetails() from thread");
                    getAllIapDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "Thread-CheckProductDetails");
        getProductThread.start();
    }

    /**
     * Schedules one retry 20000 ms later while attempts remain. The retry reruns initialize only
     * if the client is still not ready. The timer is cancelled after its single run so its thread
     * ends, and once the count reaches zero, no more retries are scheduled.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.e("IapTest", "service disconnect");
        final Timer autoReconnectTimer = new Timer();
        if (autoReconnectCount > 0){
            autoReconnectTimer.schedule(new TimerTask(){
                @Override
                public void run(){
                    if (!mBilling.getBillingClientIsReady()){
                        initialize(GameApp.getInstance(), AppInfo.consumableStr,
                                AppInfo.nonConsumableStr, AppInfo.subscriptionStr);
                    }
                    autoReconnectTimer.cancel();
                }
            }, 20000L);
            autoReconnectCount--;
        }
    }

    /**
     * Entry point for the results of launched purchase flows. ITEM_ALREADY_OWNED triggers a fresh
     * history sync, whose callbacks grant or restore the owned item. OK dispatches each PURCHASED
     * purchase by the type of its first product id. Any other code is a failure reported with the
     * first purchase, if there is one.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Only the first purchase goes to failure reporting. It is null when the list is null or
        // empty, and the failure JSON then carries only the response code.
        Purchase failedPurchase = purchases != null && purchases.size() > 0 ? purchases.get(0) : null;
        Log.d("IapTest", "on purchase update, Rcode : " + responseCode);

        // No failure is reported for an already-owned item. The sync's restore or consume path
        // sends native the outcome instead.
        if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The item is already purchased
            queryAllInventory();	// Sync purchases
        }
        else if (responseCode == BillingResponseCode.OK){
            if (purchases == null) {
                return;
            }

            for (Purchase purchase : purchases) {
                Product profile = getProduct(purchase.getProducts().get(0));

                // Purchases for ids outside the catalog are skipped without any callback to
                // native.
                if (profile == null) {
                    continue;
                }

                // Each type follows the same rule as the history queries: with verification off,
                // grant first and verify for logging. With it on, the verifier decides.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    switch (profile.getProductType()) {
                        // Consumable = can repurchase
                        case CONSUMABLE:
                            if (!mIsIapVerificationEnable) {
                                Log.d("IapTest", "give reward then verify");
                                consumePurchase(purchase);   //consume before server verify
                            }
                            verifyConsumablePurchase(purchase);	// verify if purchase is correct and eventually give reward
                            break;
                        // Non consumable = can't repurchase
                        case NONCONSUMABLE:
                            if (!mIsIapVerificationEnable) {
                                Log.d("IapTest", "give reward then verify");
                                if (!purchase.isAcknowledged()){
                                    Log.d("IapTest", "non consumable verify success, not acknowledged");
                                    acknowledgePurchase(purchase);
                                }
                                else{
                                    Log.d("IapTest", "non consumable verify success, is acknowledged");
                                    onRestore(purchase);
                                }
                            }
                            verifyNonConsumablePurchase(purchase);
                            break;
                        case SUBSCRIPTION:
                            if (!mIsIapVerificationEnable) {
                                if (!purchase.isAcknowledged()){
                                    Log.d("IapTest", "sub verify success, not acknowledged");
                                    acknowledgePurchase(purchase);
                                }
                                else{
                                    Log.d("IapTest", "sub verify success, is acknowledged");
                                    onRestore(purchase);
                                }
                            }
                            verifySubscriptionPurchase(purchase);
                            break;
                    }
                }
                else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){

                }
            }
        }
        else {
            // 如果購買失敗不能直接給予獎勵
            onPurchaseFailed(failedPurchase, responseCode, false);
        }
    }

    /**
     * Counts the success and tells native on the GL thread that the consumable transaction
     * completed. The success log happens here only with verification on. With it off,
     * verifyConsumablePurchase logs it.
     */
    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        SuccessfulCount++;
        Log.d("IapTest", "on consume success, id : " + purchase.getProducts());
        // Built on the callback thread so the runnable carries a finished string.
        final String responseText = getResponseTextFromPurchase(purchase, BillingResponseCode.OK);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onTransactionCompleted(responseText);
            }
        });

        if (mIsIapVerificationEnable){
            logIapSuccess(purchase, true, true);
        }
    }

    @Override
    public void onPurchaseConsumeFailed(Purchase purchase, int responseCode) {
        Log.e("IapTest", "on consume fail");
        NativeUtil.onTransactionFailed(getResponseTextFromPurchase(purchase, responseCode));

        if (mIsIapVerificationEnable){
            logIapFail(purchase, responseCode, mIsIapVerificationEnable);
        }
    }

    /**
     * Each log method returns at once when analytics logging is off. Subscriptions go to
     * logSubscriptionAttempt. For other products, the older-format event and the new attempt event
     * are each sent only when their flight flags are on, and both flags default to true.
     */
    private void logIapAttempt(Purchase purchase){
        if(!mIsIapLogToAnalytics){
            return;
        }
        boolean isAttemptLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableIAPAttempt", "value", true);
        boolean isPhoenixOldLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);
        Product product = AttemptingProduct;

        if (product == null){
            return;
        }

        if (product.getProductType() == Product.ProductType.SUBSCRIPTION){
            logSubscriptionAttempt(purchase, "");
            return;
        }

        // The purchase entry points pass null, so these fields are empty strings on every attempt
        // logged from them.
        final String orderId = purchase!= null?purchase.getOrderId():"";
        final String purchaseToken = purchase!=null? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase!=null? purchase.getOriginalJson() : "";


        final String IAPLoggingJsonString = NativeUtil.getIAPLoggingInfo();
        KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_IAP_attempt", "");

        if (product != null){
            String phoenixOldLogString;

            if(isPhoenixOldLogEnabled){
                phoenixOldLogString = getPhoenixOldLogString(NativeUtil.getPhoenixAttributesJsonString(), "attempt", AttemptingProduct, BillingResponseCode.OK);
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", phoenixOldLogString);
            }

            String phoenixLogString;
            if(isAttemptLogEnabled) {
                phoenixLogString = getPhoenixLogString(IAPLoggingJsonString, "attempt", AttemptingProduct, BillingResponseCode.OK, false, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt, "");
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP_Attempt", phoenixLogString);
            }
        }
    }
    /**
     * The product is looked up from the purchase itself rather than from AttemptingProduct.
     * Subscriptions are handed to logSubscriptionSuccess with the same flags.
     */
    private void logIapSuccess(Purchase purchase, boolean isVerified, boolean isPNXLogEnabled){
        if(!mIsIapLogToAnalytics){
            return;
        }
        Product product = getProduct(purchase.getProducts().get(0));
        boolean isIapSuccessLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableIAPSuccess", "value", true);
        boolean isTenjinLogEnabled = FlightHelper.getFlightValue("IapConfig", "EnableIapLogToTenjin", "value", true);

        if (product == null){
            return;
        }

        if (product.getProductType() == Product.ProductType.SUBSCRIPTION){
            logSubscriptionSuccess(purchase, isVerified, "", isPNXLogEnabled);
            return;
        }

        final String orderId = purchase!= null?purchase.getOrderId():"";
        final String purchaseToken = purchase!=null? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase!=null? purchase.getOriginalJson() : "";

        final String IAPLoggingJsonString = NativeUtil.getIAPLoggingInfo();
        String phoenixLogString = getPhoenixLogString(IAPLoggingJsonString, "success", product, BillingResponseCode.OK, isVerified, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt, "");
        // When both flags are on, the success event also needs a match with AttemptingProduct. A
        // missing or different attempt returns before the revenue events as well, so verifications
        // of history items for other products send nothing.
        if (isIapSuccessLogEnabled && isPNXLogEnabled) {

            if (AttemptingProduct == null){
                return;
            }
            if (!product.getProductId().equals(AttemptingProduct.getProductId())){
                return;
            }

            KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP_Success", phoenixLogString);

            Log.d("IapTest", "log iap success");
        }

        // 不做測試者USD統計直接結束
        if (!mIsTester) {
            // Revenue events are sent only when the tester flag is false. The amount is micros
            // divided by one million, so 990000 micros gives 0.99.
            KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_IAP_success", "");
            if(isTenjinLogEnabled) {
                KaAnalyticsManager.sharedInstance().LogIAPSuccess(product.getProductId(), product.getPriceCurrencyCode(),
                        purchase.getQuantity(), (product.getPriceInMicros() / 1E6), purchase.getOriginalJson(), purchase.getSignature());
            }
        }
        else{
            Log.d("IapTest", "is tester, skip logging");
        }
    }
    /**
     * Describes AttemptingProduct rather than the purchase's product, and sends nothing when no
     * attempt has been recorded in this process.
     */
    private void logIapFail(Purchase purchase, int errorCode, boolean isVerified){
        if(!mIsIapLogToAnalytics){
            return;
        }
        Product product = AttemptingProduct;
        if (product == null){
            return;
        }

        if (product.getProductType() == Product.ProductType.SUBSCRIPTION){
            logSubscriptionFail(purchase, errorCode, isVerified, "");
            return;
        }

        boolean isFailEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableIAPFail", "value", true);
        boolean isOldPhoenixLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);

        // These fields are empty strings when the failure has no purchase, as with refusals from
        // the entry points.
        final String orderId = purchase!= null?purchase.getOrderId():"";
        final String purchaseToken = purchase!=null? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase!=null? purchase.getOriginalJson() : "";

        Log.d("IapTest", "log iap fail");

        if(isOldPhoenixLogEnabled){
            String loggingJSONString = NativeUtil.getPhoenixAttributesJsonString();
            final String phoenixOldLogString = getPhoenixOldLogString(loggingJSONString, "fail", product, errorCode);
            KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", phoenixOldLogString);
        }
        if(isFailEnabled) {

            final String loggingJSONString = NativeUtil.getIAPLoggingInfo();
            final String phoenixLogString = getPhoenixLogString(loggingJSONString, "fail", product, errorCode, isVerified, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt, "");
            KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP_Fail", phoenixLogString);
        }
    }

    /**
     * source defaults to the native logging source and is wrapped as a one-field JSON object,
     * which becomes the base of the new-format event. The older-format event uses the shared
     * attribute JSON instead.
     */
    private void logSubscriptionAttempt(Purchase purchase, String source){
        if(!mIsIapLogToAnalytics){
            return;
        }
        boolean isSubscriptionAttemptLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableSubscriptionAttempt", "value", true);
        boolean isPhoenixOldLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);
        final String orderId = purchase!= null?purchase.getOrderId():"";
        final String purchaseToken = purchase!=null? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase!=null? purchase.getOriginalJson() : "";

        Product product = AttemptingProduct;
        String sourceString = "";
        try {
            JSONObject loggingJson = new JSONObject();
            // The caller in this class passes an empty string, so the native source is always used
            // here.
            if(source.isEmpty()){
                source =  NativeUtil.getLoggingSource();
            }
            loggingJson.put("source", source);
            sourceString = loggingJson.toString();
        }
        catch (Exception ignored){

        }

        KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_IAP_attempt", "");

        if (product != null){

            if(isPhoenixOldLogEnabled){
                final String loggingJSONString = NativeUtil.getPhoenixAttributesJsonString();
                String phoenixLogString = getPhoenixOldLogString(loggingJSONString, "attempt", AttemptingProduct, BillingResponseCode.OK);
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", phoenixLogString);
            }

            if (product.getProductType() == Product.ProductType.SUBSCRIPTION && isSubscriptionAttemptLogEnabled){
                String phoenixSubscriptionAttemptLogString = getPhoenixLogString(sourceString, "attempt", AttemptingProduct, BillingResponseCode.OK, false, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt,"");
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Subscription_Attempt", phoenixSubscriptionAttemptLogString);
            }
        }
    }
    /**
     * The early return needs both conditions: logging off and a free trial running. Renewals,
     * passed with source renew, skip the AttemptingProduct match, so they log even without a
     * purchase attempt in this session.
     */
    private void logSubscriptionSuccess(Purchase purchase, boolean isVerified, final String source, boolean isPNXLogEnabled){
        boolean isFreeTrialRunning = NativeUtil.getFreeTrialStatus();
        if(!mIsIapLogToAnalytics && isFreeTrialRunning){
            return;
        }
        boolean isSubscriptionSuccessLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableSubscriptionSuccess", "value", true);
        boolean isTenjinLogEnabled = FlightHelper.getFlightValue("IapConfig", "EnableIapLogToTenjin", "value", true);
        final Product product = getProduct(purchase.getProducts().get(0));
        final String orderId = purchase!= null?purchase.getOrderId():"";
        final String purchaseToken = purchase!=null? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase!=null? purchase.getOriginalJson() : "";
        String sourceString = "";
        try {
            JSONObject loggingJson = new JSONObject();
            String loggingSource =  source;
            if(source.isEmpty()){
                loggingSource =  NativeUtil.getLoggingSource();
                loggingJson.put("source", loggingSource);
            }
            else{
                loggingJson.put("source", loggingSource);
            }
            sourceString = loggingJson.toString();
        }
        catch (Exception ignored){}

        if (product != null){
            // For non-renewals, a missing or different attempt returns before the revenue events
            // too, just as in logIapSuccess.
            if(!source.equals("renew")) {
                if (AttemptingProduct == null) {
                    return;
                }
                if (!product.getProductId().equals(AttemptingProduct.getProductId())) {
                    return;
                }
            }

            String phoenixSubscriptionSuccessLogString = getPhoenixLogString(sourceString, "success", product, BillingResponseCode.OK, isVerified, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt,"");
            if (product.getProductType() == Product.ProductType.SUBSCRIPTION && isSubscriptionSuccessLogEnabled && isPNXLogEnabled){
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Subscription_Success", phoenixSubscriptionSuccessLogString);
                Log.d("IapTest", "log subscription success");
            }
        }

        // 不做測試者USD統計直接結束
        if (!mIsTester) {
            KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_IAP_success", "");
            if (isTenjinLogEnabled) {
                KaAnalyticsManager.sharedInstance().LogIAPSuccess(product.getProductId(), product.getPriceCurrencyCode(),
                        purchase.getQuantity(), (product.getPriceInMicros() / 1E6), purchase.getOriginalJson(), purchase.getSignature());
            }
        }
        else{
            Log.d("IapTest", "is tester, skip logging");
        }
    }
    /**
     * Same source wrapping as the success log. The event describes AttemptingProduct, so a failure
     * reached from verification without any attempt in this process sends nothing.
     */
    private void logSubscriptionFail(Purchase purchase, int errorCode, boolean isVerified, final String source) {
        if(!mIsIapLogToAnalytics){
            return;
        }
        boolean isSubscriptionFailLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableSubscriptionFail", "value", true);
        boolean isPhoenixOldLogEnabled = FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);
        String sourceString = "";
        final String orderId = purchase != null ? purchase.getOrderId() : "";
        final String purchaseToken = purchase != null ? purchase.getPurchaseToken() : "";
        final String purchaseReceipt = purchase != null ? purchase.getOriginalJson() : "";
        try {
            JSONObject loggingJson = new JSONObject();
            String loggingSource = source;
            if(source.isEmpty()){
                loggingSource =  NativeUtil.getLoggingSource();
                loggingJson.put("source", loggingSource);
            }
            else{
                loggingJson.put("source", loggingSource);
            }
            sourceString = loggingJson.toString();
        }
        catch (Exception ignored){}
        // The older-format fail event is sent for any attempted product type. The new-format one
        // is sent only for subscriptions.
        Product product = AttemptingProduct;
        if (product != null){

            if(isPhoenixOldLogEnabled){
                String loggingJSONString = NativeUtil.getPhoenixAttributesJsonString();
                String phoenixLogString = getPhoenixOldLogString(loggingJSONString, "fail", product, errorCode);
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", phoenixLogString);
            }

            if (product.getProductType() == Product.ProductType.SUBSCRIPTION && isSubscriptionFailLogEnabled){
                String phoenixSubscriptionFailLogString = getPhoenixLogString(sourceString, "fail", product, errorCode, isVerified, orderId, purchaseToken, product.getPriceCurrencyCode(), purchaseReceipt,"");
                KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Subscription_Fail", phoenixSubscriptionFailLogString);
            }
        }
    }

    /**
     * Tells native the purchase is restored. The older-format restore event, with value 0, is sent
     * only for the three VIP subscription ids and only when its flag is on.
     */
    private void onRestore(Purchase purchase){
        Log.d("IapTest", "on single restore, id : " + purchase.getProducts());
        NativeUtil.onTransactionRestored(getResponseTextFromPurchase(purchase, BillingResponseCode.OK));

        final String productId = purchase.getProducts().get(0);

        // The same three ids as isVipSubscriptionId, compared inline.
        boolean isVipIosSubEnable = productId.equals("com.chino.znmod4.vipweek.s7") || productId.equals("com.chino.znmod4.vipmonth.s10") || productId.equals("com.chino.znmod4.vipyear.s36");
        boolean isOldPhoenixLogEnabled = isVipIosSubEnable && FlightHelper.getFlightValue("PNXLoggingConfig", "EnableOldIAP", "value", true);
        if(isOldPhoenixLogEnabled){
            String loggingJSONString = NativeUtil.getPhoenixAttributesJsonString();
            String phoenixLogString = getPhoenixOldLogString(loggingJSONString, "restore", getProduct(productId), BillingResponseCode.OK);
            KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_IAP", phoenixLogString);
        }
    }
    private void onRestoreAll(final String responseJsonText){
        NativeUtil.onTransactionRestored(responseJsonText);
    }
    /**
     * Always notifies native first. Routine outcomes such as user cancel, already owned, not
     * owned, timeouts, unavailable service, and ITEM_UNAVAILABLE while offline skip the error log.
     * Other codes are logged by name or number, with NOT_INIT followed by the three init flags.
     */
    private void onPurchaseFailed(Purchase purchase, int responseCode, boolean isVerified){
        Log.e("IapTest", "on purchase failed. error code = " + responseCode);

        String responseText = getResponseTextFromPurchase(purchase, responseCode);
        NativeUtil.onTransactionFailed(responseText);

        //User cancelled purchase. no error log
        if (responseCode == BillingResponseCode.USER_CANCELED || responseCode == BillingResponseCode.ITEM_ALREADY_OWNED
                || responseCode == BillingResponseCode.ITEM_NOT_OWNED || responseCode == BillingResponseCode.SERVICE_TIMEOUT
                || responseCode == BillingResponseCode.SERVICE_UNAVAILABLE
                || (responseCode == BillingResponseCode.ITEM_UNAVAILABLE && !NetUtil.isNetworkAvailable(GameApp.mContext))){
            //do nothing
        }
        else{
            String responseCodeText = billingResponseCodeMap.containsKey(responseCode)? billingResponseCodeMap.get(responseCode) : Integer.toString(responseCode);
            if (responseCode == CustomResponseCode.NOT_INIT){
                String statusText = "mIsBillingClientInit: " + Boolean.toString(mIsBillingClientInit) + ", mIsOwnedNonSubscriptionInit: " + Boolean.toString(mIsOwnedNonSubscriptionInit) + ", mIsOwnedSubscriptionInit: " + Boolean.toString(mIsOwnedSubscriptionInit);
                responseCodeText = responseCodeText + '\n' + statusText;
            }
            KaErrorLog.getSharedInstance().logError("Purchase Failed", responseCodeText);
        }

        // The fail analytics event is skipped only when the failure came from verification while
        // verification is off. In that case the verifier paths log the fail themselves.
        if (!isVerified || mIsIapVerificationEnable) {
            logIapFail(purchase, responseCode, isVerified);
        }
    }
    /**
     * Ends the transaction on the native side without a success or failure result.
     */
    private void onPurchaseEnded(){
        Log.e("IapTest", "on purchase ended");
        NativeUtil.onTransactionEnded();
    }
    /**
     * Logs the code by name or number and notifies native directly. The only caller in this class
     * passes NOT_INIT.
     */
    private void onRestoreAllFailed(int responseCode){
        Log.e("IapTest", "restore all fail");
        String responseCodeText = billingResponseCodeMap.containsKey(responseCode)? billingResponseCodeMap.get(responseCode) : Integer.toString(responseCode);
        KaErrorLog.getSharedInstance().logError("Restore Failed", responseCodeText);
        NativeUtil.onRestoreAllFailed(responseCode);
    }
    /**
     * Posted to the GL thread, like the other restore and completion notices sent from async
     * callbacks.
     */
    private void onRestoreEmpty(){
        Log.d("IapTest", "onRestoreEmpty");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onRestoreEmpty();
            }
        });
    }
    /**
     * The string is captured by the runnable, and native receives it on the GL thread.
     */
    private void onGetAllIapDetails(final String allProductDetails){
        Log.d("IapTest", "onGetAllIapDetails");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onGetAllIapDetails(allProductDetails);
            }
        });
    }

    /**
     * Finds the renewal count by removing the purchase's order id from the server order id, then
     * removing the first two characters of what remains. The ".." pattern is a regex matching any
     * two characters. For example, server id ABC..3 with order id ABC leaves ..3 and then 3, while
     * equal ids give 0. A count different from the stored one is saved and logged as a renewal
     * success.
     */
    private void checkRenewCount(Purchase purchase, JSONObject KaSubResult){
        try {
            if(KaSubResult.has("orderId")) {
                String orderId = KaSubResult.getString("orderId");

                if (orderId != null) {
                    orderId = orderId.replaceFirst(purchase.getOrderId(), "");
                    String renewCount;

                    // An empty remainder means the first period, so the stored count is reset to 0
                    // without logging.
                    if (orderId.isEmpty()) {
                        renewCount = "0";
                        NativeUtil.setVIPRenewCount(renewCount);
                    } else {
                        // Comparing with the stored count makes each renewal log once, even though
                        // every verification passes through here.
                        renewCount = orderId.replaceFirst("..", "");
                        if (!renewCount.equals(NativeUtil.getVIPRenewCount())) {
                            Log.d("IapTest", "onSubscriptionVerificationSuccess, renew " + renewCount);
                            NativeUtil.setVIPRenewCount(renewCount);
                            logSubscriptionSuccess(purchase, true, "renew", true);
                        }
                    }
                }
            }
        }
        catch (Exception e){
            Log.e("CheckRenewCount", "Check renew count fail");
        }
    }
    /**
     * Records the start only when the server result carries a non-empty startTimestamp. The trial
     * status is set true at the same time, so the trial branch in verification runs at most once
     * while native keeps that status.
     */
    private void setFreeTrialStartTime(Purchase purchase, JSONObject KaSubResult){
        try {
            if(KaSubResult.has("startTimestamp")) {
                String timeStamp = KaSubResult.getString("startTimestamp");
                if(timeStamp != null && !timeStamp.isEmpty()){
                    NativeUtil.setFreeTrialStartTime(timeStamp);
                    NativeUtil.setFreeTrialStatus(true);
                }
            }
        }
        catch (Exception e){
            Log.e("setFreeTrialStartTime", "Set FreeTrialStartTime fail");
        }
    }

    /**
     * Builds the JSON string that native callbacks receive. With a null purchase, only the
     * response code fields are added. The localized price comes from the first product id found in
     * the catalog. Any exception is logged, and the fields added before it are still returned.
     */
    private String getResponseTextFromPurchase(Purchase purchase, int responseCode) {

        JSONObject response = new JSONObject();
        try {
            if (purchase != null) {
                List<String> products = purchase.getProducts();
                response.put("OrderID", purchase.getOrderId());
                response.put("PackageName", purchase.getPackageName());
                response.put("ProductIds", listToArray(products));
                response.put("PurchaseTime", Long.toString(purchase.getPurchaseTime()));
                response.put("PurchaseState", purchase.getPurchaseState());
                response.put("DeveloperPayload", purchase.getDeveloperPayload());
                response.put("Signature", purchase.getSignature());
                response.put("PurchaseToken", purchase.getPurchaseToken());
                response.put("Receipt", purchase.getOriginalJson());

                for(String productId : products) {
                    Product product = getProduct(productId);
                    // contains is true for any non-null result of getProduct, and the has check
                    // stops later ids from overwriting the first price.
                    if(mAllProducts.contains(product) && !response.has("PriceLocalized")){
                        response.put("PriceLocalized", product.getLocalPrice());
                        response.put("PriceCurrencyCode", product.getPriceCurrencyCode());
                    }
                }
            }

            // The code is sent as a string. Codes missing from the map, including server error
            // codes, get Unknown as their text.
            response.put("ResponseCode", Integer.toString(responseCode));
            if (billingResponseCodeMap.containsKey(responseCode)) {
                response.put("ResponseCodeText", billingResponseCodeMap.get(responseCode));
            }
            else {
                response.put("ResponseCodeText", "Unknown");
            }

            // For an OK subscription response, the pending expiry timestamp is attached and then
            // cleared, so later responses do not repeat it.
            if (responseCode == BillingResponseCode.OK && getProduct(purchase.getProducts().get(0)).getProductType() == Product.ProductType.SUBSCRIPTION) {
                if (mSubExpireTimeStamp != "") {
                    response.put("expiryTimestamp", mSubExpireTimeStamp);
                    mSubExpireTimeStamp = "";
                }
            }
         }
        catch(Exception e) {
            Log.e("IapTest", "getResponseTextFromPurchase error: " + e.getMessage());
            e.printStackTrace();
        }

        return response.toString();
    }
    /**
     * Same purchase fields as getResponseTextFromPurchase, returned as a JSONObject without the
     * response code or expiry. A null purchase gives an empty object.
     */
    private JSONObject getResponseJson(Purchase purchase) {
        JSONObject response = new JSONObject();
        if (purchase != null) {
            try {
                List<String> products = purchase.getProducts();
                response.put("OrderID", purchase.getOrderId());
                response.put("PackageName", purchase.getPackageName());
                response.put("ProductIds", listToArray(products));
                response.put("PurchaseTime", Long.toString(purchase.getPurchaseTime()));
                response.put("PurchaseState", purchase.getPurchaseState());
                response.put("DeveloperPayload", purchase.getDeveloperPayload());
                response.put("Signature", purchase.getSignature());
                response.put("PurchaseToken", purchase.getPurchaseToken());
                response.put("Receipt", purchase.getOriginalJson());

                for(String productId : products) {
                    Product product = getProduct(productId);
                    if(mAllProducts.contains(product) && !response.has("PriceLocalized")){
                        response.put("PriceLocalized", product.getLocalPrice());
                        response.put("PriceCurrencyCode", product.getPriceCurrencyCode());
                    }
                }

            }
            catch (Exception e){
                Log.e("IapTest", "getResponseJson error");
                e.printStackTrace();
            }
        }
        return response;
    }
    private JSONArray listToArray(List<String> l) {
        JSONArray ja = new JSONArray();
        for (int i=0; i<l.size(); i++) {
            ja.put(l.get(i));
        }

        return ja;
    }

    /**
     * Older-format event: the shared attribute JSON plus state, product id and title, a value from
     * ProductUSDollar, an error name and the process-wide success count. Titles come from
     * whichever detail kind the capability flag selects and are empty when details are missing.
     */
    private String getPhoenixOldLogString(String loggingString, String state, Product product, int errorCode){
        // Attributes that don't parse leave the object empty, so the event still goes out.
        JSONObject phoenixLog = new JSONObject();
        try{
            phoenixLog = new JSONObject(loggingString);
            phoenixLog.put("state", state);
            String productId = "";
            String productTitle = "";
            if(product != null) {
                productId = product.getProductId();
                phoenixLog.put("iap_id", productId);
                if(mIsProductDetailsSupported){
                    final ProductDetails details = product.getProductDetails();
                    if (details != null) {
                        productTitle = details.getTitle();
                    }
                }
                else{
                    final SkuDetails details = product.getSkuDetails();
                    if (details != null){
                        productTitle = details.getTitle();
                    }
                }
                phoenixLog.put("iap_name", productTitle);
            }
            if(state.equals("restore")) {
                phoenixLog.put("value", 0);
            }
            else{
                // A product id without a table entry gives null. JSONObject.put with null removes
                // the key, so value is left out rather than sent as 0.
                phoenixLog.put("value", ProductUSDollar.get(productId));
            }

            if(errorCode == BillingResponseCode.OK) {
                phoenixLog.put("error_string", "NONE");
            }
            else if(billingResponseCodeMap.containsKey(errorCode)){
                phoenixLog.put("error_string", billingResponseCodeMap.get(errorCode));
            }
            else {
                phoenixLog.put("error_string", "Unknown");
            }
            phoenixLog.put("coin_spend", 0);
            phoenixLog.put("coin_gain", 0);
            phoenixLog.put("gem_spend", 0);
            phoenixLog.put("gem_gain", 0);
            phoenixLog.put("count", SuccessfulCount);
        }
        catch (Exception e){
            KaErrorLog.getSharedInstance().logError("Parse getPhoenixOldLogString error: ", e.getMessage());
            Log.d("IAPTest", "getPhoenixOldLogString json parse fail");
        }
        return  phoenixLog.toString();
    }
    /**
     * New-format event built on loggingString, which is either the IAP logging info or a one-field
     * source object. The caller's subscriptionType wins when non-empty. Otherwise it is derived
     * from the VIP id, and other subscription ids get an empty type.
     */
    private String getPhoenixLogString(String loggingString, String state, Product product, int errorCode, boolean isVerified, final String orderId, final String purchaseToken, final String curCode, final String receipt, String subscriptionType){
        // Attributes that don't parse leave the object empty, so the event still goes out.
        JSONObject phoenixLog = new JSONObject();
        try {
            phoenixLog = new JSONObject(loggingString);
            String productId = "";
            if (product != null) {
                productId = product.getProductId();
                phoenixLog.put("product_id", productId);
                // Only subscription products get a subscription_type field. In-app events omit it.
                if(product.getProductType() == Product.ProductType.SUBSCRIPTION){
                    if(subscriptionType.isEmpty()) {
                        if(productId.equals("com.chino.znmod4.vipweek.s7")){
                            subscriptionType = "Weekly";
                        }
                        else if(productId.equals("com.chino.znmod4.vipmonth.s10")){
                            subscriptionType = "Monthly";
                        }
                        else if(productId.equals("com.chino.znmod4.vipyear.s36")){
                            subscriptionType = "Yearly";
                        }
                        else{
                            subscriptionType = "";
                        }
                    }
                    phoenixLog.put("subscription_type", subscriptionType);
                }
            }

            // Unverified events send an empty is_sandbox with a fixed reason. Verified ones send
            // the current tester flag.
            if(!isVerified){
                phoenixLog.put("is_sandbox", "");
                phoenixLog.put("sandbox_error", "Not Verified");
            }
            else{
                phoenixLog.put("is_sandbox", mIsTester);
                phoenixLog.put("sandbox_error", "");
            }

            phoenixLog.put("is_verified", isVerified);
            phoenixLog.put("transaction_id", orderId);
            phoenixLog.put("original_transaction_id", purchaseToken);
            if (state.equals("restore")) {
                phoenixLog.put("usd_price", 0);
            }
            else {
                phoenixLog.put("usd_price", ProductUSDollar.get(productId));
            }
            phoenixLog.put("display_currency", curCode );

            String customError;
            // OK leaves error_string empty. Mapped codes use their name, code 1000 has its own
            // label, and anything else is Unknown.
            if (errorCode == BillingResponseCode.OK) {
                customError = "";
            }
            else if (billingResponseCodeMap.containsKey(errorCode)) {
                customError = billingResponseCodeMap.get(errorCode);
            } else if (errorCode == 1000) {
                customError = "Local_Verify_Failed";
            } else {
                customError = "Unknown";
            }
            phoenixLog.put("error_string", customError);
            phoenixLog.put("receipt_string", receipt);

        }
        catch (Exception e){
            KaErrorLog.getSharedInstance().logError("Parse getPhoenixLogString error: ", e.getMessage());
            Log.d("IAPTest", "getPhoenixLogString json parse fail");
        }
        return phoenixLog.toString();
    }


    /**
     * Built-in table, used when the flight table is missing or fails to parse. Clearing first
     * drops any entries that a partial flight parse already added.
     */
    private void setProductUSDollar() {
        ProductUSDollar.clear();

        ProductUSDollar.put("com.chino.znmod4.h30", 2999);
        ProductUSDollar.put("com.chino.znmod4.h10", 999);
        ProductUSDollar.put("com.chino.znmod4.h5", 499);
        ProductUSDollar.put("com.chino.znmod4.h1", 99);
        ProductUSDollar.put("com.chino.znmod4.masterpack.p30", 2999);
        ProductUSDollar.put("com.chino.znmod4.starterpack.p10", 999);
        ProductUSDollar.put("com.chino.znmod4.resurrection.h5", 499);
        ProductUSDollar.put("com.chino.znmod4.resurrection.h3", 299);
        ProductUSDollar.put("com.chino.znmod4.fragment.h2", 199);
        ProductUSDollar.put("com.chino.znmod4.fragment.h1", 99);
        ProductUSDollar.put("com.chino.znmod4.p2", 199);
        ProductUSDollar.put("com.chino.znmod4.noads.p5", 499);
        ProductUSDollar.put("com.chino.znmod4.vipweek.s7", 499);
        ProductUSDollar.put("com.chino.znmod4.vipmonth.s10", 999);
        ProductUSDollar.put("com.chino.znmod4.vipyear.s36", 3599);
        ProductUSDollar.put("com.chino.znmod4.starterpackcheap.p2", 199);
        ProductUSDollar.put("com.chino.znmod4.grandmasterpack.p50", 4999);
        ProductUSDollar.put("com.chino.znmod4.studentpack.p5", 499);
        ProductUSDollar.put("com.chino.znmod4.advancepack.p10", 999);
        ProductUSDollar.put("com.chino.znmod4.masterpacknoads.p30", 2999);
    }
    /**
     * Expects a JSON object keyed by product id whose values are objects with an int value field.
     * For example {"id":{"value":499}} puts 499 under id. Flight entries are added on top of the
     * existing map without clearing it.
     */
    private void getProductUSDollarfromFlight(){
        String USDollarInfo = FlightHelper.getFlightTableData("IapUSDConfig");

        // A missing value, an empty string or the literal text null all fall back to the built-in
        // table.
        if(USDollarInfo == null || USDollarInfo.isEmpty() || USDollarInfo.equals("null")){
            setProductUSDollar();
        }
        else {
            try{
                JSONObject jsonRoot = new JSONObject(USDollarInfo);
                Iterator<String> iter = jsonRoot.keys();
                while (iter.hasNext()) {
                    final String key = iter.next();

                    JSONObject jsonObject = jsonRoot.getJSONObject(key);
                    // getInt throws when value is absent or not numeric. The catch then replaces
                    // everything with the built-in table.
                    int value = jsonObject.getInt("value");
                    Log.d("ProductUSDollar", "key: " + key + " value: " + value);
                    ProductUSDollar.put(key, value);
                }
            } catch (Exception e) {
                Log.e("Flight", "Parse USD Dollar Flight error, use hard code value");
                setProductUSDollar();
            }
        }
    }

    /**
     * Membership test for the three VIP subscription ids. restoreAllPurchase uses it to send only
     * the latest VIP purchase.
     */
    private boolean isVipSubscriptionId(String productId){
        return  productId.equals("com.chino.znmod4.vipweek.s7") ||
                productId.equals("com.chino.znmod4.vipmonth.s10") ||
                productId.equals("com.chino.znmod4.vipyear.s36");
    }
}
