/*
 * Exercises the gift-code dialog against a MockWebServer. setUp points HttpUtil at that server
 * through a system property, opens the dialog through NativeUtil, and keeps the dialog's code
 * field and OK button. The tests check the request path and the native grant calls for a good
 * reply, that OK is disabled while the field is empty, and that a refused reply or a server error
 * grants nothing. ShadowNativeUtil is reset before and after each test, so calls logged by other
 * tests don't count.
 */
package com.ixvotec.tile2.ui.view;

import static com.alvolor.sharedlibs.Requests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.chino.znmod4.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.HttpUtil;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gift-code dialog sends the code to its server and grants what the reply holds. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class GiftConvertDialogTest {
    private final MockWebServer server = new MockWebServer();
    private Dialog dialog;
    private EditText code;
    private Button ok;

    @Before
    public void setUp() throws Exception {
        ShadowNativeUtil.reset();
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) args -> args[0]);
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends with a slash, which is cut off before the URL is set as the base.
        System.setProperty(HttpUtil.PROP_SERVER, url.substring(0, url.length() - 1));
        Robolectric.buildActivity(AppActivity.class).setup();
        NativeUtil.showGiftConvertDialog();
        // The main looper is idled so the dialog has been shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftConvertDialog);
        code = dialog.findViewById(R.id.edt_convert_code);
        ok = dialog.findViewById(R.id.btn_ok);
    }

    @After
    public void tearDown() throws Exception {
        ShadowNativeUtil.reset();
        // Clearing the property keeps later tests from sending requests to a server that has been
        // shut down.
        System.clearProperty(HttpUtil.PROP_SERVER);
        server.shutdown();
    }

    @Test
    public void codeIsRedeemedForItsRewards() throws Exception {
        // A usable code with three reward fields. JB's 7 comes back as addGolds:7, ZS's 50 as the
        // first argument of addDiamonds, and QGG's 1 as addRemoveAds:1.
        server.enqueue(new MockResponse().setBody(
                "{\"exists\":1,\"used\":0,\"expired\":0,\"started\":1,\"ZS\":50,\"JB\":7,\"QGG\":1}"));
        code.setText("GIFT 42");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // The space in GIFT 42 is percent-encoded as %20 in the cdkey query.
        assertEquals("/api/cdkeys?cdkey=GIFT%2042", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // The reply is handled asynchronously, so waitUntil polls until the dialog is gone and the
        // last expected calls have been logged.
        waitUntil(() -> !dialog.isShowing() && ShadowNativeUtil.calls.contains("addRemoveAds:1")
                && ShadowNativeUtil.calls.contains("reportTabshowOfShare:500,5008,3"));
        assertTrue(ShadowNativeUtil.calls.contains("addGolds:7"));
        assertTrue(ShadowNativeUtil.calls.contains("addDiamonds:50,1507"));
        assertEquals("gift_exchangesuc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCodeCannotBeSent() {
        assertFalse(ok.isEnabled());
        code.setText("A");
        assertTrue(ok.isEnabled());
        code.setText("");
        assertFalse(ok.isEnabled());
        // A disabled OK button is also drawn at half opacity.
        assertEquals(0.5f, ok.getAlpha(), 0);
    }

    @Test
    public void refusedOrUnansweredCodeGrantsNothing() throws Exception {
        // Two replies are queued in order, a used code and then a 500 error. Each click takes the
        // next reply, so the server sees exactly two requests.
        server.enqueue(new MockResponse().setBody("{\"exists\":1,\"used\":1}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        code.setText("USED1");
        ok.performClick();
        waitUntil(() -> "gift_beenused".equals(ShadowToast.getTextOfLatestToast()));
        ok.performClick();
        waitUntil(() -> "gift_network".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.getRequestCount());
        // The dialog stays open after both failures, and no logged call may start with add. The
        // log is copied before the loop so a late write does not disturb it.
        assertTrue(dialog.isShowing());
        for (String call : new ArrayList<>(ShadowNativeUtil.calls)) {
            assertFalse(call, call.startsWith("add"));
        }
    }
}
