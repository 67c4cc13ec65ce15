/*
 * Checks that each custom event from the game reaches only its own analytics network. Setup builds
 * the game activity so the analytics networks start, and fetches the Firebase and Tenjin
 * instances. The tests send custom events through NativeUtil's static calls and read each
 * network's record. Firebase and Tenjin keep lists of logged events and calls, and PhoenixCloud's
 * queue is reached by reflection. Counts are taken before each call, so events from the start
 * itself do not affect the results.
 */
package com.alvolor.sharedlibs.kaAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.miterix.PhoenixCloud;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game's custom events reach the network they are meant for, with their name and metrics. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaAnalyticsManagerTest {
    private FirebaseAnalytics firebase;
    private TenjinSDK tenjin;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        firebase = FirebaseAnalytics.getInstance(app);
        tenjin = TenjinSDK.getInstance(app, "YOUR_TENJIN_API_KEY");
    }

    @Test
    public void eachCustomEventReachesOnlyItsNetworkWithItsNameAndMetrics() throws Exception {
        // The sizes before the calls are also the indexes where the new entries are expected.
        int firebaseEvents = firebase.getLoggedEvents().size();
        int tenjinCalls = tenjin.getCalls().size();

        NativeUtil.LogFirebaseCustomEvent("level_up", "{\"level\":3}");
        NativeUtil.LogPhoenixCustomEvent("level_done", "{\"level\":3,\"mode\":\"hard\"}");
        // Tenjin gets the event name inside the JSON, not as a separate argument.
        NativeUtil.LogTenjinCustomEvent("{\"name\":\"level_start\"}");

        List<Pair<String, Bundle>> events = firebase.getLoggedEvents();
        assertEquals(firebaseEvents + 1, events.size());
        assertEquals("level_up", events.get(firebaseEvents).first);
        // The JSON number 3 reaches the Bundle as the string "3".
        assertEquals("3", events.get(firebaseEvents).second.getString("level"));

        List<TenjinSDK.Call> calls = tenjin.getCalls();
        assertEquals(tenjinCalls + 1, calls.size());
        // Firebase and Tenjin each grew by exactly one, so no other call reached them.
        assertEquals("eventWithName[level_start]", calls.get(tenjinCalls).toString());

        Map<String, Object> log = phoenixLogNamed("level_done");
        // Read as a Number, because the queued log may hold the value as any numeric type.
        assertEquals(3, ((Number) log.get("level")).intValue());
        assertEquals("hard", log.get("mode"));
    }

    @Test
    public void aSwitchedOffNetworkReceivesNothing() {
        KaAnalyticsNetwork network = null;
        // The shared singleton's list is searched directly; if no Firebase network is listed,
        // network stays null and the switch-off throws.
        for (KaAnalyticsNetwork each : KaAnalytics.getSharedInstance().networks) {
            if (each.networkType == KaAnalyticsNetworkType.ANALYTICS_NETWORK_FIREBASE) {
                network = each;
            }
        }
        int firebaseEvents = firebase.getLoggedEvents().size();

        network.isNetworkEnabled = false;
        try {
            NativeUtil.LogFirebaseCustomEvent("level_up", "{\"level\":3}");
        } finally {
            // Restored in finally, so the shared network is back on for other tests even if the
            // call throws.
            network.isNetworkEnabled = true;
        }

        assertEquals(firebaseEvents, firebase.getLoggedEvents().size());
    }

    /**
     * The log PhoenixCloud queued under that name, once its thread has taken in what it was given
     * (the queue is the SDK's own: nothing is posted while the host reports no app in the foreground).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> phoenixLogNamed(String name) throws Exception {
        // A latch task is handed to PhoenixThread after the event and waited on, so the SDK's
        // thread has run before the queue is read.
        Method execute = Class.forName("com.miterix.PhoenixThread").getDeclaredMethod("execute", Runnable.class);
        execute.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        execute.invoke(null, (Runnable) done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        Method getLogQueue = PhoenixCloud.class.getDeclaredMethod("getLogQueue");
        getLogQueue.setAccessible(true);
        Object logQueue = getLogQueue.invoke(null);
        Field queue = logQueue.getClass().getDeclaredField("queue");
        queue.setAccessible(true);
        // The list is copied first, so the search runs over a snapshot rather than the SDK's live
        // list.
        for (Map<String, Object> log : new ArrayList<>((List<Map<String, Object>>) queue.get(logQueue))) {
            if (name.equals(log.get("name"))) {
                return log;
            }
        }
        // Reached only when no queued log has that name.
        throw new AssertionError("PhoenixCloud has no log named " + name);
    }
}
