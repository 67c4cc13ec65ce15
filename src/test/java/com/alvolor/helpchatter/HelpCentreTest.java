/*
 * Runs the help flow end to end under Robolectric, with a local MockWebServer answering the FAQ
 * request. Setup initialises the help library with the test application and points it at the
 * server through a system property. The first test follows each started intent by hand, from the
 * game activity to the help activity to the FAQ screen, then checks loading, filtering and the
 * search controls. The integrity shadow answers true, so the help screen opens. Answers come back
 * on a worker thread, so waitFor drains the main looper until the expected state appears.
 */
package com.alvolor.helpchatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.faq.FaqMainActivity;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import np.IntegrityChecker;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "np"},
        shadows = {ShadowNativeUtil.class, HelpCentreTest.ShadowIntegrityChecker.class})
public class HelpCentreTest {

    /** This test's own way past the integrity check; the app's stand-in always refuses. */
    @Implements(IntegrityChecker.class)
    public static class ShadowIntegrityChecker {
        /**
         * Every static call to check in these tests returns true, whichever activity is passed.
         */
        @Implementation
        protected static boolean check(Activity activity) {
            return true;
        }
    }

    // JUnit makes a new instance for each test, so each test gets its own server and response
    // queue.
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The library is initialised with this test's application before any of its activities are
        // built.
        Helpchatter.getInstance().init(RuntimeEnvironment.getApplication());
        server.start();
        // server.url("") ends with a slash; it is stripped so that appended paths join cleanly,
        // and the test later asserts that the path is exactly "/faq".
        System.setProperty(ServerApiHelper.SERVER_PROPERTY, server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        // The property is process-wide, so it is cleared to keep later tests in the same JVM from
        // using this server's closed port.
        System.clearProperty(ServerApiHelper.SERVER_PROPERTY);
        server.shutdown();
    }

    /** The help button opens the help centre; its FAQ screen loads the list and filters it by the search text. */
    @Test
    public void helpButtonOpensTheFaqListAndSearchFiltersIt() throws Exception {
        // The response is queued before any activity is built, because the FAQ screen requests the
        // list during setup. Two entries give the filter one entry to drop.
        server.enqueue(new MockResponse().setBody("[{\"id\":1,\"title\":\"How to play\",\"content\":\"Tap the black tiles\"},"
                + "{\"id\":2,\"title\":\"Restore purchases\",\"content\":\"Sign in again\"}]"));
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The press is reported through NativeUtil; the intent the game activity started is then
        // read back.
        NativeUtil.onHelpButtonPressed();
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(HelpchatterActivity.class.getName(), help.getComponent().getClassName());
        // Robolectric does not launch started intents, so each screen is built from the captured
        // intent. The help activity in turn starts the FAQ screen.
        Activity centre = Robolectric.buildActivity(HelpchatterActivity.class, help).setup().get();
        Intent faqIntent = shadowOf(centre).getNextStartedActivity();
        assertEquals(FaqMainActivity.class.getName(), faqIntent.getComponent().getClassName());
        FaqMainActivity faq = Robolectric.buildActivity(FaqMainActivity.class, faqIntent).setup().get();

        RecyclerView list = faq.findViewById(R.id.recycler_faq_list);
        // The list is filled from a worker thread, so the looper is drained until the adapter
        // holds both entries.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The list is already filled by this point, so the request has been recorded and
        // takeRequest returns without waiting.
        assertEquals("/faq", server.takeRequest().getPath());
        assertEquals(View.GONE, faq.findViewById(R.id.progressBar_loading).getVisibility());

        // Tapping the search bar is what shows the search field.
        faq.findViewById(R.id.layout_search_faq).performClick();
        EditText search = faq.findViewById(R.id.edittext_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "RESTORE" against "Restore purchases" checks that matching ignores case. "How to play"
        // does not contain it, so one row remains.
        search.setText("RESTORE");
        // Advances the main looper by 100 ms so that work the text change posted, including work
        // delayed by up to that long, runs before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getAdapter().getItemCount());
        // Each row is itself a TextView, so child 0 is the remaining entry.
        assertEquals("Restore purchases", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.layout_clear_search).getVisibility());
    }

    /** A FAQ load that fails while offline shows "no internet" in place of the spinner. */
    @Test
    public void failedLoadOfflineShowsNoInternet() throws Exception {
        // With the server shut down the request cannot connect, and a null active network means
        // the device reports no connection.
        server.shutdown();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Built with no intent, directly as the FAQ screen.
        FaqMainActivity faq = Robolectric.buildActivity(FaqMainActivity.class).setup().get();

        View noInternet = faq.findViewById(R.id.textView_no_internet);
        waitFor(() -> noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, faq.findViewById(R.id.progressBar_loading).getVisibility());
    }

    /** Answers arrive on the main looper after a worker thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus 50 ms sleep, about 10 s, before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more, so a condition met on the last idle passes and a timeout fails as an
        // assertion.
        assertTrue(condition.getAsBoolean());
    }
}
