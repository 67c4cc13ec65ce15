package com.alvolor.sharedlibs.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.generatedservices.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.utils.TimeUtil;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: the server time is fetched and applied; a failed fetch leaves it unknown and may be retried. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTimeTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(ServerTimestampService.URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void serverTimeIsAppliedAfterANonJsonAnswerAndARetry() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        server.enqueue(new MockResponse().setBody("{\"value\":1700000000}"));
        server.start();
        System.setProperty(ServerTimestampService.URL_PROPERTY, server.url("/time").toString());

        TimeUtil.init();
        EagerServerTimeHandler.init();
        // Retrying does nothing while the first request is pending; once it has failed, it asks again.
        for (int i = 0; i < 500 && server.getRequestCount() < 2; i++) {
            assertEquals(-1, EagerServerTimeHandler.currentTime());
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            EagerServerTimeHandler.onNetworkConnected();
        }
        assertEquals(2, server.getRequestCount());
        for (int i = 0; i < 500 && EagerServerTimeHandler.currentTime() == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1700000000L, EagerServerTimeHandler.currentTime());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1700000005L, EagerServerTimeHandler.currentTime());
        assertEquals(5L, EagerServerTimeHandler.elapsedTime());
        EagerServerTimeHandler.onResume();
        assertEquals(2, server.getRequestCount());
    }
}
