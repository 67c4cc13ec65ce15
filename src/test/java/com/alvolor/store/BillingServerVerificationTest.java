/*
 * Runs the game's purchase paths with server verification switched on: the shadowed DeviceVerifier
 * passes every signature, so the mock server's answer alone decides each grant. One dispatcher
 * serves both servers: it sends forms under /platform2/ to receipts and forms with a
 * subscriptionId to verifications, and answers each with the current value of answer. Each test
 * starts billing, sets answer and the store's next purchase result, calls the game's native
 * purchase entry and waits for the callback the game receives. It then checks the recorded native
 * calls and the forms the servers got.
 */
package com.alvolor.store;

import static com.alvolor.sharedlibs.Requests.form;
import static com.alvolor.store.BillingFixture.H1;
import static com.alvolor.store.BillingFixture.MONTH;
import static com.alvolor.store.BillingFixture.WEEK;
import static com.alvolor.store.BillingFixture.YEAR;
import static com.alvolor.store.BillingFixture.calls;
import static com.alvolor.store.BillingFixture.purchase;
import static com.alvolor.store.BillingFixture.startBilling;
import static com.alvolor.store.BillingFixture.waitForCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.store.billingv3.DeviceVerifier;
import com.alvolor.store.billingv3.iap.IapServerVerification;
import com.alvolor.store.billingv3.interfaces.VerifyListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * With the game's switch getIsIapVerificationEnable on, behind the on-device signature
 * check (this test's own shadow accepts), the subscription and receipt servers (on this machine)
 * decide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "com.alvolor.store.billingv3"},
        shadows = {ShadowNativeUtil.class, BillingServerVerificationTest.ShadowDeviceVerifier.class})
public class BillingServerVerificationTest {

    /** This test's own way past the signature check: every purchase counts as signed. */
    @Implements(DeviceVerifier.class)
    public static class ShadowDeviceVerifier {
        @Implementation
        protected void verify(Purchase purchase, VerifyListener listener) throws JSONException {
            // Passes the purchase and its parsed JSON straight to the success callback, so the
            // next step is the server check.
            listener.onVerificationSuccess(purchase, new JSONObject(purchase.getOriginalJson()));
        }
    }

    private final MockWebServer server = new MockWebServer();
    /** The form of each subscription verification the server got. */
    private final BlockingQueue<Map<String, String>> verifications = new LinkedBlockingQueue<>();
    /** The form of each in-app receipt the receipt server got. */
    private final BlockingQueue<Map<String, String>> receipts = new LinkedBlockingQueue<>();
    // Read on the server's thread and set on the test's, so each request gets the verdict set last
    // before it arrived.
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // The game's start comes first; freshStore then resets the store and the recorded calls
        // and puts a new BillingManager in place.
        Robolectric.buildActivity(AppActivity.class).setup();
        BillingFixture.freshStore();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Map<String, String> form = form(request.getBody().readUtf8());
                // Receipts are told apart by their path, and subscription verifications by their
                // subscriptionId field.
                if (request.getPath().startsWith("/platform2/")) {
                    receipts.add(form);
                    return new MockResponse().setBody(answer);
                }
                if (!form.containsKey("subscriptionId")) {
                    return new MockResponse().setBody("{}"); // the error log, also sent to encoded URLs
                }
                verifications.add(form);
                return new MockResponse().setBody(answer);
            }
        });
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/verify").toString());
        String host = server.url("/").toString();
        // url("/") ends with a slash, which is cut here so the property holds just the scheme,
        // host and port.
        System.setProperty(IapServerVerification.SERVER_PROPERTY, host.substring(0, host.length() - 1));
        // Makes the game's verification switch answer true.
        ShadowNativeUtil.answers.put("getIsIapVerificationEnable", true);
    }

    @After
    public void tearDown() throws Exception {
        // Interrupts the catalogue watch threads that each billing start leaves running, so none
        // reports into the next test.
        BillingFixture.stopCatalogueWatches();
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        System.clearProperty(IapServerVerification.SERVER_PROPERTY);
        server.shutdown();
    }

    private static String result(int paymentState, String startTimestamp, String expiryTimestamp, String orderId) {
        return "{\"result\":{\"paymentState\":" + paymentState + ",\"startTimestamp\":\"" + startTimestamp
                + "\",\"expiryTimestamp\":\"" + expiryTimestamp + "\",\"orderId\":\"" + orderId + "\"}}";
    }

    /**
     * A subscription's free trial, its upgrade, a renewal seen at the next start, and an
     * expired one: the state the server gives reaches the game.
     */
    @Test
    public void subscriptionTrialUpgradeRenewalAndExpiryReachTheGame() throws Exception {
        // Waits until the game sees billing initialised before any purchase.
        startBilling();
        // Expiry minus start is 1700604800 − 1700000000 = 604800 s, seven days; paymentState 2 is
        // the payment state the game is then given.
        answer = result(2, "1700000000", "1700604800", "GPA.t-week");
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(WEEK, "t-week"));
        NativeUtil.subscribeProduct(WEEK);
        JSONObject trial = new JSONObject(waitForCall("onTransactionCompleted"));
        assertEquals(WEEK, trial.getJSONArray("ProductIds").getString(0));
        assertEquals("1700604800", trial.getString("expiryTimestamp"));
        // The trial's start time, the trial flag, payment state 2 and zero renewals all reach the
        // game.
        assertTrue(ShadowNativeUtil.calls.containsAll(Arrays.asList("setFreeTrialStartTime:1700000000",
                "setFreeTrialStatus:true", "setGPSubscriptionPaymentState:2", "setVIPRenewCount:0")));

        // The upgrade replaces the weekly subscription (the trial has ended: paid).
        ShadowNativeUtil.calls.clear();
        // The game's stored state now reads trial, payment state 2 and no renewals, as after the
        // trial purchase.
        ShadowNativeUtil.answers.put("getGPSubscriptionPaymentState", 2);
        ShadowNativeUtil.answers.put("getFreeTrialStatus", true);
        ShadowNativeUtil.answers.put("getVIPRenewCount", "0");
        // A paid monthly term: 1702692000 − 1700100000 = 2592000 s, thirty days.
        answer = result(1, "1700100000", "1702692000", "GPA.t-month");
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(MONTH, "t-month"));
        NativeUtil.upgradeSubscriptionProduct(MONTH);
        assertEquals(MONTH, new JSONObject(waitForCall("onTransactionCompleted")).getJSONArray("ProductIds").getString(0));
        // Only one payment state reaches the game, the server's 1.
        assertEquals(Arrays.asList("1"), calls("setGPSubscriptionPaymentState"));

        // At the next start after its second renewal, only the monthly one is owned and restored.
        ShadowNativeUtil.calls.clear();
        ShadowNativeUtil.answers.put("getGPSubscriptionPaymentState", 1);
        answer = result(1, "1700100000", "1707962400", "GPA.t-month..1");
        BillingFixture.freshManager();
        startBilling();
        assertTrue(NativeUtil.getIsProductOwned(MONTH));
        assertFalse(NativeUtil.getIsProductOwned(WEEK));
        JSONObject renewed = new JSONObject(waitForCall("onTransactionRestored"));
        assertEquals(MONTH, renewed.getJSONArray("ProductIds").getString(0));
        assertEquals("1707962400", renewed.getString("expiryTimestamp"));
        // The game gets renew count 1 from this start's answer.
        assertEquals(Arrays.asList("1"), calls("setVIPRenewCount"));

        // Expired: the store holds no subscription any more, so an upgrade ends with nothing bought.
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) key -> "text of " + key[0]);
        BillingClient.reset();
        NativeUtil.upgradeSubscriptionProduct(YEAR);
        waitForCall("onTransactionEnded");
        assertEquals("text of error_expired_subscription", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The verification request carries the purchase and its hash; the server's refusal fails a
     * subscription.
     */
    @Test
    public void serverVerdictDecidesTheGrant() throws Exception {
        startBilling();
        answer = "{\"error\":{\"code\":310003,\"message\":\"fake purchase\"}}";
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(WEEK, "t-week"));
        NativeUtil.subscribeProduct(WEEK);
        JSONObject refused = new JSONObject(waitForCall("onTransactionFailed"));
        // A refused subscription reaches the game as code 101 with VERIFIED_FAIL, not as the
        // server's own error code; the one-time purchase below passes that code on.
        assertEquals("101", refused.getString("ResponseCode"));
        assertEquals("VERIFIED_FAIL", refused.getString("ResponseCodeText"));
        assertTrue(calls("onTransactionCompleted").isEmpty());
        assertFalse(NativeUtil.getIsProductOwned(WEEK));

        // The dispatcher records the form before answering, so it is already in the queue.
        Map<String, String> sent = verifications.poll(5, TimeUnit.SECONDS);
        assertEquals(WEEK, sent.get("subscriptionId"));
        assertEquals("t-week", sent.get("token"));
        assertEquals("c2lnbmF0dXJl", sent.get("signature"));
        // The hash is checked by recomputing it over every other field the form carried, with the
        // private key after the values joined in key order.
        HashMap<String, String> signed = new HashMap<>(sent);
        signed.remove("hash");
        assertEquals(KaServerUtils.generateHashWithPrivateKey(signed, "CLIENT_SECRET_PLACEHOLDER"), sent.get("hash"));
    }

    /** A one-time purchase goes with its receipt to the receipt server, whose verdict decides the grant. */
    @Test
    public void receiptServerDecidesAOneTimePurchase() throws Exception {
        startBilling();
        // With this result answer, the purchase completes.
        answer = "{\"result\":{\"consumptionState\":0}}";
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(H1, "t-h1"));
        NativeUtil.purchaseProduct(H1);
        assertEquals(H1, new JSONObject(waitForCall("onTransactionCompleted")).getJSONArray("ProductIds").getString(0));
        Map<String, String> receipt = receipts.poll(5, TimeUnit.SECONDS);
        assertEquals(H1, receipt.get("productId"));
        assertEquals("t-h1", receipt.get("token"));
        assertEquals("c2lnbmF0dXJl", receipt.get("signature"));

        answer = "{\"error\":{\"code\":310003,\"message\":\"fake purchase\"}}";
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(H1, "t-h1-2"));
        NativeUtil.purchaseProduct(H1);
        // The receipt server's error code reaches the game unchanged as ResponseCode.
        assertEquals("310003", new JSONObject(waitForCall("onTransactionFailed")).getString("ResponseCode"));
        // The refused request carried the second purchase's token.
        assertEquals("t-h1-2", receipts.poll(5, TimeUnit.SECONDS).get("token"));
    }
}
