/*
 * Drives the session-log network end to end under Robolectric: the activity's start opens the
 * session, each Level Up event goes through analytics to KaSessionLogs, and a mock server records
 * each posted form and holds its answer until the test queues one. Two queues link the server
 * thread and the test: posts carries each form out, and answers carries each reply in. Between
 * answers the test waits for isSaving to fall, so each cache save finishes before the next reply
 * lands. It then checks the file that KaSessionLogsDeserializer reads back.
 */
package com.alvolor.sharedlibs.kaSesionLogs;

import static com.alvolor.sharedlibs.Requests.form;
import static com.alvolor.sharedlibs.Requests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.alvolor.sharedlibs.NewProcess;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import java.util.ArrayList;
import java.util.Arrays;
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

/** The start opens the session; lines given to the session-log network are posted, kept on disk until the server answers ok, then cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaSessionLogsTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<>();
    private final BlockingQueue<MockResponse> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Session-log posts are answered one by one, each when the test gives its answer; other requests get a 404.
        // The test answers only once the cache save before is done, as the network's delay gives it in the app:
        // a save asked for while one runs is skipped (KaSessionLogs.saveCachedLogs).
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Map<String, String> form = form(request.getBody().readUtf8());
                if (!form.containsKey("log")) {
                    return new MockResponse().setResponseCode(404);
                }
                posts.add(form);
                // Blocks the server thread until the test queues a reply; after 10 s with none it
                // answers 503, so a stuck test ends in a failed post rather than a hung server.
                MockResponse answer = answers.poll(10, TimeUnit.SECONDS);
                return answer != null ? answer : new MockResponse().setResponseCode(503);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    private static void logLevelUp() {
        KaEvent event = new KaEvent();
        event.evntName = "Level Up";
        event.category = "Game Play";
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event, KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
    }

    @Test
    public void linesOfTheStartedSessionStayOnDiskUntilTheServerSaysOk() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The device id and version name set here come back in the post as uid and version, and
        // they feed the hash.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.27";
        NewProcess.begin();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Set after the activity is built and before the shared instance is taken, so the
        // session's posts go to the mock server's /log.
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/log").toString());
        final KaSessionLogs logs = KaSessionLogs.getSharedInstance(activity);
        logs.debugLogEnabled = true;

        logLevelUp();
        Map<String, String> first = posts.poll(10, TimeUnit.SECONDS);
        // The category "Game Play" and the name "Level Up" arrive lowercased with the space
        // dropped, each behind its key, joined by ";;;", with logid 1 for the session's first
        // line.
        String line = "event_category=gameplay;;;event_name=levelup;;;logid=1";
        assertEquals(line, first.get("log"));
        assertEquals(Arrays.asList("com.chino.znmod4", "a1b2c3d4", "1.4.27", ""),
                Arrays.asList(first.get("appName"), first.get("uid"), first.get("version"), first.get("flight")));
        // The hash is the MD5 over the hashed device id, the app name, the empty flight, the line,
        // the device id and the version, in that order.
        assertEquals(KaServerUtils.md5(new ArrayList<>(Arrays.asList(KaServerUtils.md5("a1b2c3d4"), "com.chino.znmod4", "", line, "a1b2c3d4", "1.4.27"))),
                first.get("hash"));

        // An error answer keeps the line on disk.
        answers.add(new MockResponse().setResponseCode(500).setBody("oops"));
        // Both the failure message under the class's tag and the end of the save are needed before
        // the file is read; otherwise the count could come from before the answer.
        waitUntil(() -> !logs.isSaving && ShadowLog.getLogsForTag(KaSessionLogs.TAG).stream().anyMatch(l -> l.msg.startsWith("Failed to log server")));
        assertEquals(1, KaSessionLogsDeserializer.deserialize(app, KaSessionLogs.FILENAME).size());

        // The next line waits behind the kept one, which goes out first; each ok answer removes its line.
        logLevelUp();
        Map<String, String> resent = posts.poll(10, TimeUnit.SECONDS);
        assertEquals(line, resent.get("log"));
        assertFalse(resent.containsKey("saveCtr"));
        waitUntil(() -> !logs.isSaving);
        answers.add(new MockResponse().setBody("{\"status\":\"ok\"}"));
        // The second line's post may come while the save after the first ok still runs, so the
        // next answer waits for both.
        waitUntil(() -> !posts.isEmpty() && !logs.isSaving);
        assertEquals("event_category=gameplay;;;event_name=levelup;;;logid=2", posts.take().get("log"));
        answers.add(new MockResponse().setBody("{\"status\":\"ok\"}"));
        // After two ok answers, both the in-memory cache and the file are empty.
        waitUntil(() -> logs.cachedRequests.isEmpty() && !logs.isSaving);
        assertTrue(KaSessionLogsDeserializer.deserialize(app, KaSessionLogs.FILENAME).isEmpty());
    }
}
