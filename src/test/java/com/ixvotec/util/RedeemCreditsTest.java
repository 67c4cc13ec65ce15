/*
 * Runs checkRedeemCredits against a MockWebServer and checks the request path and the single
 * onRedeemcreditResponse call the native side receives. setUp points HttpUtil's server property at
 * the mock server and builds the activity, and tearDown clears the property and the recorded
 * calls. The answer arrives from another thread, so answers() polls the recorded calls.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvotec.tile2.ui.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

/** checkRedeemCredits asks its server for the player's credits and hands the answer to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class RedeemCreditsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        ShadowNativeUtil.reset();
        server.start();
        String url = server.url("/").toString();
        // url("/") ends with a slash; cutting it off leaves the base, and the request path then
        // starts at /api/credits, as checked below.
        System.setProperty(HttpUtil.PROP_SERVER, url.substring(0, url.length() - 1));
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        ShadowNativeUtil.reset();
        System.clearProperty(HttpUtil.PROP_SERVER);
        server.shutdown();
    }

    /** Waits for the game's answer, the one call of onRedeemcreditResponse. */
    private static List<String> answers() throws InterruptedException {
        List<String> answers = new ArrayList<>();
        // Runs up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // that work posted there runs, and polling stops once an answer is seen.
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Iterates over a copy, since other threads may add to the list meanwhile.
            for (String call : new ArrayList<>(ShadowNativeUtil.calls)) {
                if (call.startsWith("onRedeemcreditResponse")) {
                    answers.add(call);
                }
            }
        }
        return answers;
    }

    @Test
    public void serverAnswerGoesToTheGame() throws Exception {
        server.enqueue(new MockResponse().setBody("120"));
        NativeUtil.checkRedeemCredits();
        List<String> answers = answers();
        String uuid = NativeUtil.getUUID();
        assertNotNull(uuid);
        assertEquals("/api/credits?uuid=" + uuid, server.takeRequest(10, TimeUnit.SECONDS).getPath());
        assertEquals(Arrays.asList("onRedeemcreditResponse:120"), answers);
    }

    @Test
    public void noAnswerGoesToTheGameAsMinusOne() throws Exception {
        // A 503 reply is expected to reach the game as -1.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        NativeUtil.checkRedeemCredits();
        assertEquals(Arrays.asList("onRedeemcreditResponse:-1"), answers());
    }
}
