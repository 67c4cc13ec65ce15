/*
 * Checks that a crash is kept across a restart and then sent. The crash logger's posts go to a
 * local server through a system property, and the default uncaught-exception handler is replaced
 * with one that records what reaches it. The test starts a process and throws from a new thread,
 * then checks that the crash was passed on. It then starts a second process and waits for the
 * crash post and for the stored queue to empty. The dispatcher records only form bodies that carry
 * a crashLog field.
 */
package com.alvolor.sharedlibs.crashlogger;

import static com.alvolor.sharedlibs.Requests.form;
import static com.alvolor.sharedlibs.Requests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvolor.sharedlibs.NewProcess;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An uncaught exception is kept by the crash logger and sent to the crash server at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaCrashLoggerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The server thread adds to these queues; the test thread polls them with a timeout.
     */
    private final BlockingQueue<Map<String, String>> crashPosts = new LinkedBlockingQueue<>();
    /**
     * Exceptions that reach the replacement default handler.
     */
    private final BlockingQueue<Throwable> passedOn = new LinkedBlockingQueue<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = form(request.getBody().readUtf8());
                // Other posts get 404, so crashPosts holds crash posts only.
                if (!form.containsKey("crashLog")) {
                    return new MockResponse().setResponseCode(404); // what else the start sends to this setting
                }
                crashPosts.add(form);
                return new MockResponse().setBody("{\"status\":\"ok\"}");
            }
        });
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/crash").toString());
        // The platform's own handler, which ends the process: the crash logger hands the crash on to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before startNewProcess creates the crash logger, so that the logger passes
        // crashes on to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() throws Exception {
        // The original handler is restored so later tests in the JVM do not use the recorder.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void uncaughtExceptionIsKeptAndSentAtTheNextStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startNewProcess();
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        // join returns once the thread has died from the exception; the poll still allows 5 s for
        // the handler's record.
        game.join();
        assertEquals("boom", passedOn.poll(5, TimeUnit.SECONDS).getMessage());

        // The second start is what sends the log the first process kept.
        startNewProcess();

        Map<String, String> post = crashPosts.poll(10, TimeUnit.SECONDS);
        assertEquals("com.chino.znmod4", post.get("appName"));
        // The whole log is the assertion message, so a failure shows what was sent.
        assertTrue(post.get("crashLog"), post.get("crashLog").contains("\nreason = java.lang.IllegalStateException: boom;"));
        // Once the server has it, the log is no longer kept for the next start.
        waitUntil(() -> {
            // The queue file is read each round: null means nothing is stored yet, and an empty
            // list means the log was removed after the ok answer.
            Object queued = KaObjectSerializer.getSharedInstance().deserialize(app, "kaCrashLogQueued.sav");
            return queued != null && ((List<?>) queued).isEmpty();
        });
    }

    /** A new process has no crash logger yet: AppActivity's start makes one. */
    private static void startNewProcess() throws Exception {
        Field crashLogger = KaCrashLogger.class.getDeclaredField("sharedInstance");
        crashLogger.setAccessible(true);
        // NewProcess does not clear the crash logger, so it is nulled here so that the start
        // builds a new one.
        crashLogger.set(null, null);
        NewProcess.begin();
        Robolectric.buildActivity(AppActivity.class).setup();
    }
}
