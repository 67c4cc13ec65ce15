package com.alvolor.sharedlibs.kaSesionLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** J20: session-log lines are posted to their server, kept on disk until it answers ok, then cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaSessionLogsTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    @Test
    public void failedPostStaysCachedAndIsResentFirstThenTheCacheIsCleared() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}").setBodyDelay(200, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}").setBodyDelay(200, TimeUnit.MILLISECONDS));
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/log").toString());
        final Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);

        final KaSessionLogs logs = new KaSessionLogs(app);
        logs.startSession("com.chino.znmod4", "uid1", "1.4.27", "A");
        logs.debugLogEnabled = true;
        logs.logEventAsync("Level Up", "Game Play", new HashMap<String, String>());

        Map<String, String> first = form(server.takeRequest(5, TimeUnit.SECONDS));
        String line = "event_category=gameplay;;;event_name=levelup;;;logid=1";
        assertEquals(line, first.get("log"));
        assertEquals("uid1", first.get("uid"));
        assertEquals(KaServerUtils.md5(new ArrayList<>(Arrays.asList(KaServerUtils.md5("uid1"), "com.chino.znmod4", "A", line, "uid1", "1.4.27"))),
                first.get("hash"));

        // The 500 keeps the line cached.
        waitUntil(() -> ShadowLog.getLogsForTag("KaSessionLogs").stream().anyMatch(l -> l.msg.startsWith("Failed to log server")));
        assertEquals(1, logs.cachedRequests.size());

        // The next event sends the cached line first; each ok answer removes its line.
        logs.logEventAsync("Level Up", "Game Play", new HashMap<String, String>());
        waitUntil(() -> logs.cachedRequests.isEmpty() && server.getRequestCount() == 3
                && KaSessionLogsDeserializer.deserialize(app, KaSessionLogs.FILENAME).isEmpty());
        Map<String, String> resent = form(server.takeRequest());
        assertEquals(line, resent.get("log"));
        assertFalse(resent.containsKey("saveCtr"));
        assertEquals("event_category=gameplay;;;event_name=levelup;;;logid=2", form(server.takeRequest()).get("log"));
    }
}
