/*
 * Drives the game activity and the page activity under Robolectric, with NativeUtil's native calls
 * answered by ShadowNativeUtil. Tests put canned answers into its answers map, keyed by method
 * name, and read back the names it records in calls. The page's JavaScript bridge is taken from
 * the shadow WebView under the name "JsInterface" and called directly. The page's replies are read
 * back as the last evaluated JavaScript. Level data reaches the bridge through the LevelRecord
 * string in Cocos2dxHelper's store.
 */
package com.ixvotec.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.webview.interfaces.WebJsInterface;
import com.ixvotec.webview.ui.WebViewActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class WebViewTest {

    /** The game opens the page with its data stored; the page's calls reach the game and the stores. */
    @Test
    public void startWebViewOpensThePageAndItsCallsReachTheGame() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowNativeUtil.answers.put("getCurCoin", 7);
        ShadowNativeUtil.answers.put("getCurHP", 3);
        ShadowNativeUtil.answers.put("getDiamond", 5);
        ShadowNativeUtil.answers.put("getNetUUid", "net-1");
        // An Answer computes its value from the call's arguments: here music id 12 reports
        // unlocked and every other id reports locked.
        ShadowNativeUtil.answers.put("isUnlockMusicByMid", (ShadowNativeUtil.Answer) args -> (Integer) args[0] == 12);
        // Records are split by '*' and fields by '@'. The second field is the level that is
        // matched, so getBestScore(21) below picks the second record and returns its third field,
        // 450.
        Cocos2dxHelper.setStringForKey("LevelRecord", "1@20@900@3@2@1*2@21@450@2@2@1");

        NativeUtil.startWebView();
        NativeUtil.startWebView("http://localhost/event.html", true);
        // Runs what the calls posted to the main looper, so the activity start is recorded before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ShadowWebView web = shadowOf(page.getLayout().getWebView());
        assertEquals("http://localhost/event.html", web.getLastLoadedUrl());
        WebJsInterface js = (WebJsInterface) web.getJavascriptInterface("JsInterface");

        // The m, l and d keys carry 7, 3 and 5, the getCurCoin, getCurHP and getDiamond answers
        // put in above.
        JSONObject money = new JSONObject(js.queryMoney());
        assertEquals(7, money.getInt("m"));
        assertEquals(3, money.getInt("l"));
        assertEquals(5, money.getInt("d"));
        assertEquals("net-1", new JSONObject(js.getFeedbackDeviceinfo()).getString("service_id"));
        assertEquals("450", js.getBestScore(21));

        // The ids come as a JSON array of strings. The answer goes back through the game, so
        // nothing is evaluated until the broadcasts are delivered.
        js.isSongUnlock("[\"12\",\"34\"]", "onLockState");
        deliverBroadcastsThroughTheGame();
        // The result map reaches the named callback as one JavaScript string literal, so the
        // JSON's own quotes arrive escaped: 12 maps to true and 34 to false.
        assertEquals("onLockState(\"{\\\"12\\\":true,\\\"34\\\":false}\")", web.getLastEvaluatedJavascript());

        // The status sent below is delivered to the callback name registered here. It arrives as
        // onLogin("1") once the main looper has run.
        js.registerLoginCallback("onLogin");
        NativeUtil.sendWebLoginstatus("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLogin(\"1\")", web.getLastEvaluatedJavascript());

        js.reportLoginBtnClick();
        deliverBroadcastsThroughTheGame();
        // The click travels from page to game like the song query and ends in a native H5Login
        // call, which the shadow records.
        assertTrue(ShadowNativeUtil.calls.contains("H5Login"));
    }

    /** Style 2 is the game's transparent page. */
    @Test
    public void style2OpensATransparentPage() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeUtil.startWebView("http://localhost/overlay.html", 2);
        shadowOf(Looper.getMainLooper()).idle();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The cast needs the layout's background to be a ColorDrawable; style 2 gives it
        // Color.TRANSPARENT.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) page.getLayout().getBackground()).getColor());
    }

    /** A page may ask for a best score before any level is recorded. */
    @Test
    public void bestScoreIsZeroWhenNoLevelIsRecorded() {
        // An empty record string leaves no level to match, so the best score comes back as "0".
        Cocos2dxHelper.setStringForKey("LevelRecord", "");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebJsInterface js = (WebJsInterface) shadowOf(page.getLayout().getWebView()).getJavascriptInterface("JsInterface");
        assertEquals("0", js.getBestScore(20));
    }

    /** Flag 4 is a song unlocked but never played; a song past it has been played. */
    @Test
    public void songHasBeenPlayedOnceUnlockedPastFlag4() {
        // The last field of each record is the flag. Level 7 holds 4, unlocked but not played.
        // Level 8 holds 8, which is past 4, so only level 8 counts as played.
        Cocos2dxHelper.setStringForKey("LevelRecord", "1@7@0@0@0@4*2@8@900@3@2@8");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebJsInterface js = (WebJsInterface) shadowOf(page.getLayout().getWebView()).getJavascriptInterface("JsInterface");
        assertFalse(js.songHasBeenPlayed(7));
        assertTrue(js.songHasBeenPlayed(8));
    }

    /** A page may pass no vibration pattern: "" or "[]". */
    @Test
    public void vibrateWithNoPatternDoesNothing() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebJsInterface js = (WebJsInterface) shadowOf(page.getLayout().getWebView()).getJavascriptInterface("JsInterface");
        js.vibrate("");
        js.vibrate("[]");
        // Neither an empty string nor an empty array may start the device vibrator.
        assertFalse(shadowOf(page.getSystemService(Vibrator.class)).isVibrating());
    }

    /** Page to game (main looper), the game's GL thread, then game to page (main looper). */
    private static void deliverBroadcastsThroughTheGame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch gl = new CountDownLatch(1);
        // The countdown is queued on the GL thread, so once the latch opens the GL thread has
        // reached it. The 10-second bound fails the test instead of hanging it.
        Cocos2dxHelper.runOnGLThread(gl::countDown);
        assertTrue(gl.await(10, TimeUnit.SECONDS));
        // The game's answer to the page is posted back to the main looper, so it needs a second
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
