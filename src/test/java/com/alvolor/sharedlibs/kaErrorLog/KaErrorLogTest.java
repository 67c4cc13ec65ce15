/*
 * Checks that an error the game reports is queued on disk, resent after a failure, and not sent
 * again once the server accepts it. Error posts go to a local server. Its dispatcher records each
 * post whose errorDescription matches the test's error and answers it with the next queued
 * response, in order; any other post gets 404. Setup starts new process state, so the error log is
 * rebuilt in this test's application. The tests read the queue and sent files through
 * KaObjectSerializer and the log lines under KaErrorLog.TAG. They advance the main looper 10 s to
 * bring on the resend.
 */
package com.alvolor.sharedlibs.kaErrorLog;

import static com.alvolor.sharedlibs.Requests.form;
import static com.alvolor.sharedlibs.Requests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.NewProcess;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowLog;

/** An error the game reports is kept on disk and posted to the error server until it answers ok. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaErrorLogTest {
    private static final String ERROR = "level_load_failed";
    private static final String QUEUE = "kaErrorQueued.sav";
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Map<String, String>> errorPosts = new LinkedBlockingQueue<>();
    /**
     * One response per matching post, handed out in the order the test adds them.
     */
    private final BlockingQueue<MockResponse> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = form(request.getBody().readUtf8());
                if (!ERROR.equals(form.get("errorDescription"))) {
                    return new MockResponse().setResponseCode(404); // what else the start sends to this setting
                }
                errorPosts.add(form);
                // remove throws NoSuchElementException if a post arrives with no answer queued.
                return answers.remove();
            }
        });
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/error").toString());

        // Started after the property is set, so the new start's requests go to this server.
        newProcess();
    }

    /** A new process, whose start sets up a new error log in this test's application. */
    private static void newProcess() throws Exception {
        Field errorLog = KaErrorLog.class.getDeclaredField("sharedInstance");
        errorLog.setAccessible(true);
        // Nulled so the start makes a new error log; NewProcess clears the other singletons.
        errorLog.set(null, null);
        NewProcess.begin();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void gameErrorStaysOnDiskAndIsResentUntilTheServerSaysOk() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The first post gets a 500 and the resend gets ok.
        answers.add(new MockResponse().setResponseCode(500));
        answers.add(new MockResponse().setBody("{\"status\":\"ok\"}"));

        NativeUtil.KaLogError(ERROR, "level 12 missing");

        Map<String, String> post = errorPosts.poll(10, TimeUnit.SECONDS);
        assertEquals("com.chino.znmod4", post.get("appName"));
        assertEquals(ERROR, post.get("errorDescription"));
        String info = post.get("additionalInfo");
        // additionalInfo is a line beginning "app version: ", then a newline, then the game's
        // message.
        assertTrue(info, info.startsWith("app version: ") && info.endsWith("\nlevel 12 missing"));
        // Both must hold: the error is in the queue file and the 500 failure has been logged.
        waitUntil(() -> stored(app, QUEUE) && ShadowLog.getLogsForTag(KaErrorLog.TAG).stream()
                .anyMatch(log -> log.msg.equals("Request failed. Request error: 500.")));

        // The failed post goes again 10 s later; the ok answer moves the error from the queue to
        // the sent ones, which after a restart keep it from being sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The resend carries exactly the same fields as the first post.
        assertEquals(post, errorPosts.poll(10, TimeUnit.SECONDS));
        // End state: the error is in the sent file, and the queue file exists but no longer holds
        // it.
        waitUntil(() -> stored(app, KaErrorLog.FILENAME) && storedErrors(app, QUEUE) != null && !stored(app, QUEUE));
        newProcess();
        // The same error after a restart: the kept sent file stops a new post, so nothing arrives
        // within 2 s.
        NativeUtil.KaLogError(ERROR, "level 12 missing");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(errorPosts.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void aFailedErrorWaitsForItsResendWhenAnotherIsLogged() throws Exception {
        answers.add(new MockResponse().setResponseCode(500));
        answers.add(new MockResponse().setBody("{\"status\":\"ok\"}"));
        // One answer each for the failed first post, the second error and the resend.
        answers.add(new MockResponse().setBody("{\"status\":\"ok\"}"));
        NativeUtil.KaLogError(ERROR, "level 12 missing");
        Map<String, String> failed = errorPosts.poll(10, TimeUnit.SECONDS);
        waitUntil(() -> ShadowLog.getLogsForTag(KaErrorLog.TAG).stream()
                .anyMatch(log -> log.msg.equals("Request failed. Request error: 500.")));

        NativeUtil.KaLogError(ERROR, "level 13 missing");
        // The new error is posted at once, and the failed one is not sent along with it, as the
        // empty 1 s poll shows.
        assertTrue(errorPosts.poll(10, TimeUnit.SECONDS).get("additionalInfo").endsWith("\nlevel 13 missing"));
        assertNull(errorPosts.poll(1, TimeUnit.SECONDS));
        // Only the 10 s delay brings the failed error back, and only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(failed, errorPosts.poll(10, TimeUnit.SECONDS));
        assertNull(errorPosts.poll(1, TimeUnit.SECONDS));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> storedErrors(Application app, String file) {
        // The serializer returns Object, hence the unchecked cast. A file that does not exist
        // reads back as null, which stored checks for.
        return (List<Map<String, String>>) KaObjectSerializer.getSharedInstance().deserialize(app, file);
    }

    private static boolean stored(Application app, String file) {
        List<Map<String, String>> errors = storedErrors(app, file);
        // Stored entries hold the description under "error", not under the post's
        // "errorDescription".
        return errors != null && errors.stream().anyMatch(log -> ERROR.equals(log.get("error")));
    }
}
