/*
 * Checks that the start fetches the server time, that a failed fetch leads to a new request on a
 * later resume, and that the applied time then moves with the clock. The server queues an HTML
 * answer, which is not JSON, and then one carrying 1700000000. The test builds the game activity
 * in fresh process state and lets two minutes of main-looper time pass. It then pauses and resumes
 * the activity until a second request arrives, waits for the time to be applied, and checks that
 * the time moves with the looper clock.
 */
package com.alvolor.sharedlibs.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.sharedlibs.NewProcess;
import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestampService;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start fetches the server time and applies it; after a failed fetch the next resume asks again. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class ServerTimeTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ServerTimestampService.URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void serverTimeIsAppliedAfterANonJsonAnswerAndAResume() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // Both answers are queued before start, so the first request gets the HTML and the second
        // gets the value.
        server.enqueue(new MockResponse().setBody("{\"value\":1700000000}"));
        server.start();
        System.setProperty(ServerTimestampService.URL_PROPERTY, server.url("/time").toString());

        NewProcess.begin();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // A resume, two minutes after the start, asks again only once the pending request has
        // failed; the time counts from the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        for (int i = 0; i < 1000 && server.getRequestCount() < 2; i++) {
            // currentTime returns -1 while no server time has been applied, and that must hold
            // until the second answer is handled.
            assertEquals(-1, EagerServerTimeHandler.currentTime());
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // A resume asks again only after the first request has failed, so the loop resumes
            // each round until the second request shows up.
            game.pause().resume();
        }
        assertEquals(2, server.getRequestCount());
        for (int i = 0; i < 1000 && EagerServerTimeHandler.currentTime() == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1700000000L, EagerServerTimeHandler.currentTime());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time after the answer: 1700000000 + 5 = 1700000005.
        assertEquals(1700000005L, EagerServerTimeHandler.currentTime());
        game.pause().resume();
        // With the time known, a further resume sends no third request.
        assertEquals(2, server.getRequestCount());
    }
}
