/*
 * Exercises the PhoenixCloud analytics SDK end to end against a MockWebServer. Logs are queued on
 * PhoenixThread, posted by sendLogsNow or a PostTask, and read back from the recorded request
 * body. Because the SDK's state is static, the server, the SDK build and the first session_start
 * are set up only once. Each test then sends its leftovers, mostly through sendNow, so the next
 * test finds the main queue empty. Helpers sync with PhoenixThread through latches and poll the
 * queue's sending flag until no post is in flight.
 */
package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cynovik.GsonUtility;
import com.cynovik.KoreHashMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// PhoenixCloud's state is static and set up once per class loader: the instrumented package only
// gives this class a sandbox of its own.
@Config(application = Application.class, instrumentedPackages = "com.miterix.interfaces")
public class PhoenixCloudTest {

    /**
     * Static, so every test in the class reuses the one server that the SDK and the host property
     * were set up against on the first run.
     */
    private static MockWebServer server;
    private static String logsDir;

    /** Starts the SDK once as the app does (lifecycle callback, builder), then the process resumes. */
    @Before
    public void startAndResume() throws Exception {
        // The first run is told apart by the server not existing yet.
        boolean first = server == null;
        if (first) {
            server = new MockWebServer();
            server.start();
            String url = server.url("").toString();
            System.setProperty("phoenix.host", url.substring(0, url.length() - 1));
            Application app = RuntimeEnvironment.getApplication();
            // This is where the queue writes logs to disk; the tests below list and read this
            // directory directly.
            logsDir = app.getFilesDir() + "/fnx/logs";
            PhoenixCloud.registerLifecycleCallback();
            // The override fixes device_uuid to device-1 in every log. k123 is the API key later
            // sent in the x-phoenix-cloud-api-key header.
            PhoenixCloud.newBuilder().setupStaticEvents(true).overrideSchemaValue(Schema.Base.DEVICE_UUID, "device-1")
                    .build(app, "com.chino.znmod4", "k123");
            drain();
        }
        // Every test resumes the process. Only the first run checks and sends away the
        // session_start, so later tests begin with an empty queue.
        lifecycle(Lifecycle.Event.ON_RESUME);
        if (first) {
            assertEquals("session_start", logs(sendNow()).get(0).get("name"));
        }
    }

    @Test
    public void twoEventsGoOutAsOneBatchWithTheApiKey() throws Exception {
        // Non-string properties keep their type on the way out: GsonUtility parses the level 3
        // back as the Long 3.
        PhoenixCloud.logEvent("level_done", Collections.<String, Object>singletonMap("level", 3));
        PhoenixCloud.logEvent("coins", null);
        // logEvent hands its work to PhoenixThread, so the queue is only complete after draining.
        drain();
        RecordedRequest request = sendNow();

        // The two logs go to the batch path in one post, under a "data" array, in the order they
        // were logged.
        assertEquals("/analytics/sendRawDataBatch", request.getPath());
        assertEquals("k123", request.getHeader("x-phoenix-cloud-api-key"));
        List<Map<String, Object>> logs = logs(request);
        assertEquals(2, logs.size());
        assertEquals("level_done", logs.get(0).get("name"));
        assertEquals(3L, logs.get(0).get("level"));
        assertEquals("device-1", logs.get(0).get("device_uuid"));
        assertEquals("coins", logs.get(1).get("name"));
        assertTrue(settledQueue().isEmpty());
    }

    @Test
    public void anAnswerWithABodyLeavesTheConnectionForTheNextPost() throws Exception {
        RecordedRequest[] posts = new RecordedRequest[2];
        for (int i = 0; i < 2; i++) {
            PhoenixCloud.logEvent("ping", null);
            drain();
            // Each post gets a 200 answer that carries a body, and the connection must still be
            // free for the next post.
            server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));
            PhoenixCloud.sendLogsNow();
            posts[i] = take();
            assertTrue(settledQueue().isEmpty());
        }

        // MockWebServer numbers the requests on each connection from 0, so consecutive numbers
        // show that both posts used the same connection.
        assertEquals(posts[0].getSequenceNumber() + 1, posts[1].getSequenceNumber());
    }

    @Test
    public void aFailedAnswerKeepsTheLogForTheNextTimerTick() throws Exception {
        PhoenixCloud.logEvent("retry_me", null);
        drain();
        // A 500 counts as a failure, so the log stays queued with the same uuid.
        server.enqueue(new MockResponse().setResponseCode(500));
        PhoenixCloud.sendLogsNow();
        Object uuid = logs(take()).get(0).get("uuid");
        assertEquals(uuid, settledQueue().get(0).get("uuid"));

        server.enqueue(new MockResponse());
        // Runs the retry the timer would run: a PostTask over the live queue and endpoints.
        new PostTask(PhoenixCloud.getLogQueue(), PhoenixCloud.getEndpoints()).run();
        RecordedRequest retry = take();

        // A single log goes to the non-batch path, and its body is the log itself, which logs()
        // wraps in a list.
        assertEquals("/analytics/sendRawData", retry.getPath());
        assertEquals(uuid, logs(retry).get(0).get("uuid"));
        assertTrue(settledQueue().isEmpty());
    }

    @Test
    public void aPostThatCannotGoOutIsWrittenToDiskAsThePolicyAsks() throws Exception {
        PhoenixCloud.logEvent("unsent", null);
        drain();
        EndPoints ep = PhoenixCloud.getEndpoints();
        String url = ep.postLog;
        // An unparseable URL stops the post before it reaches the server, so no answer is enqueued
        // for it.
        ep.postLog = "not a url";
        try {
            // With this policy the unsent logs are written under logsDir, and exactly one file
            // must hold the "unsent" event.
            PhoenixCloud.sendLogsNow(EgressFailurePolicy.FAILURE_POLICY_BLIT_TO_DISK);
            drain();
            File[] saved = new File(logsDir).listFiles();
            assertEquals(1, saved.length);
            assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("\"unsent\""));
            // Deleted so that the disk checks in other tests find an empty directory.
            assertTrue(saved[0].delete());
        } finally {
            ep.postLog = url;
            // Restores the endpoint first, then sends whatever is left so the next test starts
            // empty.
            sendNow();
        }
    }

    @Test
    public void aQueueWithNoBatchLimitSendsAllItsLogs() throws Exception {
        // A batch limit of 0 must let both logs go out in one post.
        LogQueue noLimit = new LogQueue(logsDir, 45000, 0);
        noLimit.setCanSendFreely(true);
        // receiveBatch is run on PhoenixThread, where the SDK's own queue work runs.
        PhoenixThread.execute(() -> noLimit.receiveBatch(Arrays.asList("{\"name\":\"a\"}", "{\"name\":\"b\"}")));
        drain();
        server.enqueue(new MockResponse());
        noLimit.postQueueNow(PhoenixCloud.getEndpoints(), EgressFailurePolicy.FAILURE_POLICY_DEFAULT);

        assertEquals(2, logs(take()).size());
        // Polls up to 250 times, 20 ms apart (about five seconds), until this queue's post has
        // settled, then stops the queue's post routine.
        for (int i = 0; i < 250 && drainAndCheckSending(noLimit); i++) {
            Thread.sleep(20);
        }
        drain();
        noLimit.stopPostRoutine();
    }

    @Test
    public void aQueueSavedAtPauseIsReadBackWithItsNumbers() throws Exception {
        PhoenixCloud.logEvent("score", Collections.<String, Object>singletonMap("points", 5));
        drain();
        // at_millis is read before the stop so it can be compared after the reload from disk.
        Object atMillis = PhoenixCloud.getLogQueue().queue.get(0).get("at_millis");
        // Stopping the process saves the queue under logsDir.
        lifecycle(Lifecycle.Event.ON_STOP);

        try {
            LogQueue nextStart = new LogQueue(logsDir, 45000, 12);
            // Loading runs in the background. isLoadingFromDisk is polled until it ends, then
            // PhoenixThread is drained for any work the load handed it.
            nextStart.startLoadingFromDisk();
            while (nextStart.isLoadingFromDisk()) {
                Thread.sleep(10);
            }
            drain();
            KoreHashMap<String, Object> log = nextStart.queue.get(0);
            assertEquals(atMillis, log.get("at_millis"));
            // The saved points come back as the Long 5, and at_millis comes back unchanged.
            assertEquals(5L, log.get("points"));
            nextStart.remapBirthDate(PhoenixCloud.getBirthDay());
            // After the remap, no file is left in logsDir.
            assertEquals(0, new File(logsDir).list().length);
        } finally {
            // Resumes and sends, so the shared SDK is back in the state the next test expects.
            lifecycle(Lifecycle.Event.ON_RESUME);
            sendNow();
        }
    }

    @Test
    public void manualInitializeOnTheRunningSdkKeepsTheQueuedLogs() throws Exception {
        PhoenixCloud.logEvent("before_init", null);
        drain();
        // Initialising again with null arguments on a running SDK must not replace its queue.
        PhoenixCloud.manualInitialize(null, null);

        assertEquals("before_init", PhoenixCloud.getLogQueue().queue.get(0).get("name"));
        sendNow();
    }

    @Test
    public void turnoverQueuesTheCloseThenTheNextStart() throws Exception {
        String old = PhoenixCloud.getThisSession().uuid;
        PhoenixCloud.turnoverSession();
        drain();
        List<Map<String, Object>> logs = logs(sendNow());

        // The close of the old session is queued before the start of the new one, and each log
        // carries its own session's uuid.
        assertEquals("session_close", logs.get(0).get("name"));
        assertEquals(old, logs.get(0).get("session_uuid"));
        assertEquals("session_start", logs.get(1).get("name"));
        assertEquals(PhoenixCloud.getThisSession().uuid, logs.get(1).get("session_uuid"));
        assertNotEquals(old, PhoenixCloud.getThisSession().uuid);
    }

    /** Waits until PhoenixThread has run what was given to it so far, and what that gave it. */
    private static void drain() throws Exception {
        // Runs two rounds: the first latch runs after all work queued so far, and the second after
        // any work that work queued in turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            PhoenixThread.execute(done::countDown);
            // The five-second bound makes a stuck thread fail the test instead of hanging it.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    private static void lifecycle(Lifecycle.Event event) throws Exception {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
        drain();
    }

    /** Sends the queue now against a 200 and waits for the answer to be handled. */
    private static RecordedRequest sendNow() throws Exception {
        // The 200 is enqueued before the send, because MockWebServer answers requests from its
        // queue in order.
        server.enqueue(new MockResponse());
        PhoenixCloud.sendLogsNow();
        RecordedRequest request = take();
        assertTrue(settledQueue().isEmpty());
        return request;
    }

    private static RecordedRequest take() throws Exception {
        // A null means no request arrived within five seconds.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    /** The queue once no post is in flight. */
    private static List<KoreHashMap<String, Object>> settledQueue() throws Exception {
        LogQueue queue = PhoenixCloud.getLogQueue();
        // Up to 250 polls, 20 ms apart. The sending flag is read only after a drain, so a post
        // that PhoenixThread has not yet started is still waited for.
        for (int i = 0; i < 250 && (drainAndCheckSending(queue)); i++) {
            Thread.sleep(20);
        }
        return queue.queue;
    }

    private static boolean drainAndCheckSending(LogQueue queue) throws Exception {
        drain();
        return queue.sending;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> logs(RecordedRequest request) {
        Map<String, Object> body = GsonUtility.gson.fromJson(request.getBody().readUtf8(), Map.class);
        Object batch = body.get("data");
        // Batch posts carry their logs under "data". A single post is the log itself, wrapped in a
        // mutable one-item list.
        return batch != null ? (List<Map<String, Object>>) batch : new ArrayList<>(Collections.singletonList(body));
    }
}
