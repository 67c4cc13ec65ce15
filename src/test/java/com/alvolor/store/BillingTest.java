/*
 * Drives the store through the game's NativeUtil entry points under Robolectric, with
 * ShadowNativeUtil recording each callback the game would get and answering the game's queries
 * from its answers map. Each test starts from a set-up activity and a freshStore, connects through
 * BillingFixture.startBilling, scripts the next purchase-flow result on BillingClient, then waits
 * for a named callback and parses its JSON payload. Grants, cancels, ownership, restore, debug
 * consumption, signature refusal and a failed connection are all judged by those callbacks.
 * tearDown stops the catalogue watches so none run on into the next test.
 */
package com.alvolor.store;

import static com.alvolor.store.BillingFixture.H1;
import static com.alvolor.store.BillingFixture.NOADS;
import static com.alvolor.store.BillingFixture.calls;
import static com.alvolor.store.BillingFixture.purchase;
import static com.alvolor.store.BillingFixture.startBilling;
import static com.alvolor.store.BillingFixture.waitForCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Purchases as the game makes them through NativeUtil, with the game's switch
 * getIsIapVerificationEnable answered false (reward first, verification after), and the
 * signature check refusing when the switch is on; a store that does not connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class BillingTest {

    @Before
    public void setUp() throws Exception {
        // The activity goes through its full start first, and freshStore runs after it, so what
        // freshStore sets is the state each test begins from.
        Robolectric.buildActivity(AppActivity.class).setup();
        BillingFixture.freshStore();
    }

    @After
    public void tearDown() {
        // Stops the watches the fixture keeps on the catalogue; without this they would outlive
        // the test that started them.
        BillingFixture.stopCatalogueWatches();
    }

    /** Start-up connects and loads the catalogue; every price reaches the game, also when it asks. */
    @Test
    public void startUpSendsThePriceList() throws Exception {
        // waitForCall gives back the argument of the named callback once ShadowNativeUtil has
        // recorded it, here the whole price list as a JSON array string.
        startBilling();
        JSONArray prices = new JSONArray(waitForCall("onGetAllIapDetails"));
        // The checks below use fixed indexes, index 3 for H1 and 18 for a 4.99 price, so the order
        // of the list as sent matters as well as the count of 21.
        assertEquals(21, prices.length());
        JSONObject h1 = prices.getJSONObject(3);
        assertEquals(H1, h1.getString("productId"));
        assertEquals("$0.99", h1.getString("price"));
        assertEquals(0.99, h1.getDouble("price_amount"), 1e-9);
        assertEquals("USD", h1.getString("price_currency_code"));
        assertEquals("T " + H1, h1.getString("title"));
        assertEquals(4.99, prices.getJSONObject(18).getDouble("price_amount"), 1e-9);

        // Clearing the recorded calls makes the next wait see only the answer to this direct
        // request, and it must equal the start-up list string exactly, order included.
        ShadowNativeUtil.calls.clear();
        NativeUtil.getAllIapDetails();
        assertEquals(prices.toString(), waitForCall("onGetAllIapDetails"));
    }

    /** A consumable is consumed and granted, a cancel fails; an item kept is owned, restored, debug-consumed. */
    @Test
    public void oneTimePurchasesAreGrantedOwnedRestoredAndDebugConsumed() throws Exception {
        startBilling();
        // The next purchase flow is scripted to end OK with a purchase of H1 under the token t-h1.
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(H1, "t-h1"));
        NativeUtil.purchaseProduct(H1);
        JSONObject granted = new JSONObject(waitForCall("onTransactionCompleted"));
        assertEquals(H1, granted.getJSONArray("ProductIds").getString(0));
        // Success carries ResponseCode 0 as a string and the localized catalogue price of the
        // product, $0.99 for H1.
        assertEquals("0", granted.getString("ResponseCode"));
        assertEquals("$0.99", granted.getString("PriceLocalized"));

        // No result is scripted for this second flow, and the test expects it to end as the
        // user-cancel failure with code 1.
        NativeUtil.purchaseProduct(H1);
        JSONObject cancelled = new JSONObject(waitForCall("onTransactionFailed"));
        assertEquals("1", cancelled.getString("ResponseCode"));
        assertEquals("USER_CANCELED", cancelled.getString("ResponseCodeText"));

        // Cleared so the wait below cannot return the earlier H1 completion.
        ShadowNativeUtil.calls.clear();
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(NOADS, "t-noads"));
        NativeUtil.purchaseProduct(NOADS);
        assertEquals(NOADS, new JSONObject(waitForCall("onTransactionCompleted")).getJSONArray("ProductIds").getString(0));
        // NOADS stays owned after its grant while H1, consumed when granted, is not owned.
        assertTrue(NativeUtil.getIsProductOwned(NOADS));
        assertFalse(NativeUtil.getIsProductOwned(H1));

        // Restore reports the kept NOADS purchase as its first product.
        NativeUtil.restoreAllProduct();
        assertEquals(NOADS, new JSONObject(waitForCall("onTransactionRestored")).getJSONArray("ProductIds").getString(0));

        // The debug consume sends the product ID as a plain string rather than JSON, and ownership
        // is gone afterwards.
        NativeUtil.debugConsumeAll();
        assertEquals(NOADS, waitForCall("onDebugConsume"));
        assertFalse(NativeUtil.getIsProductOwned(NOADS));
    }

    /** With purchase logging on: the game gives no logging attributes, and the purchase still ends granted. */
    @Test
    public void purchaseIsGrantedWhenTheGameGivesNoLoggingAttributes() throws Exception {
        // These answers are in place before freshManager and startBilling, so the new manager runs
        // with analytics logging and the flight flag on from its creation.
        ShadowNativeUtil.answers.put("getIsIapLogToAnalytics", true);
        ShadowNativeUtil.answers.put("getFlightValueBool", true);
        ShadowNativeUtil.answers.put("getIAPLoggingInfo", "");
        BillingFixture.freshManager();
        startBilling();
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(H1, "t-h1"));
        NativeUtil.purchaseProduct(H1);
        assertEquals(H1, new JSONObject(waitForCall("onTransactionCompleted")).getJSONArray("ProductIds").getString(0));
    }

    /** With verification on, a purchase the game's key did not sign is refused, and kept for the next start. */
    @Test
    public void signatureCheckRefusesAPurchase() throws Exception {
        // With verification on, the purchase built by the fixture does not pass the signature
        // check and comes back failed with 310003 and its product ID.
        ShadowNativeUtil.answers.put("getIsIapVerificationEnable", true);
        startBilling();
        BillingClient.setNextPurchaseFlowResult(BillingResponseCode.OK, purchase(H1, "t-h1"));
        NativeUtil.purchaseProduct(H1);
        JSONObject refused = new JSONObject(waitForCall("onTransactionFailed"));
        assertEquals("310003", refused.getString("ResponseCode"));
        assertEquals(H1, refused.getJSONArray("ProductIds").getString(0));

        // A new manager and start with calls cleared: the refused purchase is reported failed
        // again and never completed, so it is neither lost nor granted later.
        ShadowNativeUtil.calls.clear();
        BillingFixture.freshManager();
        startBilling();
        assertEquals("310003", new JSONObject(waitForCall("onTransactionFailed")).getString("ResponseCode"));
        assertTrue(calls("onTransactionCompleted").isEmpty());
    }

    /** A store that does not connect: billing is not ready, purchase and restore fail, until a new start connects. */
    @Test
    public void failedConnectionRefusesPurchaseAndRestore() throws Exception {
        // The setup result is set before initBillingClient, and idling the main looper lets the
        // connection callback run before the ready check.
        BillingClient.setSetupResponseCode(BillingResponseCode.BILLING_UNAVAILABLE);
        NativeUtil.initBillingClient();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeUtil.getIsBillingManagerInit());

        // Before any connection, a purchase fails with 102 and NOT_INIT, and restore reports 102
        // through its own callback.
        NativeUtil.purchaseProduct(H1);
        JSONObject failed = new JSONObject(waitForCall("onTransactionFailed"));
        assertEquals("102", failed.getString("ResponseCode"));
        assertEquals("NOT_INIT", failed.getString("ResponseCodeText"));
        NativeUtil.restoreAllProduct();
        assertEquals("102", waitForCall("onRestoreAllFailed"));

        // The test ends on this start, so it passes only if startBilling connects after the
        // earlier failed setup.
        BillingClient.setSetupResponseCode(BillingResponseCode.OK);
        startBilling();
    }
}
