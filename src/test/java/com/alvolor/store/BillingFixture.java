package com.alvolor.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

/**
 * The billing tests' store and waiting: the stand-in store filled with the game's 21 products, a
 * fresh BillingManager, purchases as the store makes them, and waits for what reaches the game.
 */
final class BillingFixture {
    static final String H1 = "com.chino.znmod4.h1";
    static final String NOADS = "com.chino.znmod4.noads.p5";
    static final String WEEK = "com.chino.znmod4.vipweek.s7";
    static final String MONTH = "com.chino.znmod4.vipmonth.s10";
    static final String YEAR = "com.chino.znmod4.vipyear.s36";

    private BillingFixture() {
    }

    /**
     * An empty store that connects, with every product of the game in its catalogue: one-time
     * items at $0.99, subscriptions with a free trial phase and then $4.99. A new BillingManager
     * in place of the singleton, as in a new process. The game's recorded calls and answers start
     * empty (a shadow given in @Config is not reset between tests).
     */
    static void freshStore() throws Exception {
        ShadowNativeUtil.reset();
        BillingClient.reset();
        for (String id : (AppInfo.consumableStr + "," + AppInfo.nonConsumableStr).split(",")) {
            BillingClient.addProduct(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"T " + id
                    + "\",\"description\":\"D\",\"oneTimePurchaseOfferDetails\":" + price("$0.99", 990000) + "}"));
        }
        for (String id : AppInfo.subscriptionStr.split(",")) {
            BillingClient.addProduct(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"T " + id
                    + "\",\"description\":\"D\",\"subscriptionOfferDetails\":[{\"offerToken\":\"offer-" + id
                    + "\",\"pricingPhases\":[" + price("Free", 0) + "," + price("$4.99", 4990000) + "]}]}"));
        }
        freshManager();
    }

    private static String price(String formatted, long micros) {
        return "{\"formattedPrice\":\"" + formatted + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\"}";
    }

    /** The singleton has no reset: a new instance stands in for the next start of the app. */
    static void freshManager() throws Exception {
        Field instance = BillingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new BillingManager());
    }

    /**
     * Ends the managers' catalogue watches (each start leaves one polling until every price is
     * known), so none reports into a later test.
     */
    static void stopCatalogueWatches() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Thread-CheckProductDetails")) {
                thread.interrupt();
            }
        }
    }

    /** A new, unacknowledged purchase of one product, signed with a signature no key accepts. */
    static Purchase purchase(String productId, String token) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.chino.znmod4\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }

    /** The game starts billing and the store answers. */
    static void startBilling() {
        NativeUtil.initBillingClient();
        waitFor("billing initialised", () -> NativeUtil.getIsBillingManagerInit());
    }

    interface Condition {
        boolean holds();
    }

    /** Runs the main looper and lets the GL thread catch up until the condition holds (20 s at most). */
    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            awaitGlThread();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; calls: " + ShadowNativeUtil.calls);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void awaitGlThread() {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                fail("GL thread did not run");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The arguments of the game's calls to this native so far, in order. */
    static List<String> calls(String nativeName) {
        List<String> found = new ArrayList<>();
        synchronized (ShadowNativeUtil.calls) {
            for (String call : ShadowNativeUtil.calls) {
                if (call.equals(nativeName)) {
                    found.add("");
                } else if (call.startsWith(nativeName + ":")) {
                    found.add(call.substring(nativeName.length() + 1));
                }
            }
        }
        return found;
    }

    /** Waits for the game's first call to this native and gives its argument. */
    static String waitForCall(final String nativeName) {
        waitFor(nativeName, () -> !calls(nativeName).isEmpty());
        return calls(nativeName).get(0);
    }
}
