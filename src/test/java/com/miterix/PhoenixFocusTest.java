/*
 * Checks that a focus gain reported before the SDK is built still starts a session. The focus
 * change comes first, then the build, and once PhoenixThread has run the queued work the first
 * queued log must be session_start. The focus is dropped at the end.
 */
package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (see PhoenixCloudTest), where the SDK starts without the lifecycle callback
// and focus changes drive the session.
@Config(application = Application.class, instrumentedPackages = "com.cynovik.interfaces")
public class PhoenixFocusTest {

    @Test
    public void focusGainedBeforeTheBuildFinishesResumesTheSession() throws Exception {
        PhoenixCloud.onFocusChanged(true);
        PhoenixCloud.newBuilder().setupStaticEvents(true).build(RuntimeEnvironment.getApplication(), "com.chino.znmod4", "k123");
        CountDownLatch built = new CountDownLatch(1);
        // The latch runs after the build's queued work on PhoenixThread, so the queue is complete
        // when it opens.
        PhoenixThread.execute(built::countDown);
        assertTrue(built.await(5, TimeUnit.SECONDS));

        assertEquals("session_start", PhoenixCloud.getLogQueue().queue.get(0).get("name"));
        PhoenixCloud.onFocusChanged(false);
    }
}
