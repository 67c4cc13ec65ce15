/*
 * Follows KaLocationManager across repeated starts of the game: each start builds the activity
 * after NewProcess.begin, with a consent provider that records into consents. A dispatcher gives
 * each country look-up, known by its ipAddress parameter, the next queued answer and records its
 * URL in asked, so the queued answers are used in the order of the look-ups. The tests then check
 * the kept country code, the look-up's hash and the values handed to the provider.
 */
package com.alvolor.sharedlibs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.sharedlibs.NewProcess;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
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
import org.robolectric.annotation.Config;

/** The start asks for the country, keeps it, and its answer hands consent on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaLocationManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<HttpUrl> asked = new LinkedBlockingQueue<>();
    private final BlockingQueue<MockResponse> answers = new LinkedBlockingQueue<>();
    private final List<Boolean> consents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Country look-ups get the next answer; other requests get a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getRequestUrl().queryParameter("ipAddress") == null) {
                    return new MockResponse().setResponseCode(404);
                }
                asked.add(request.getRequestUrl());
                // remove takes the answers in order, so the test queues one for each look-up it
                // expects.
                return answers.remove();
            }
        });
        server.start();
        // Country look-ups go through the encoded URL setting to the mock server's /country.
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/country").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    /** The game's process starts again, with a consent provider of its own registered before the start. */
    private void start() throws Exception {
        NewProcess.begin();
        KaUserConsentManager.addGDPRCompliantProvider(consents::add);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void countryFromTheServerIsKeptAndHandsConsentOn() throws Exception {
        // refreshDate is the current time in the server's format, so the kept country is still
        // fresh at the third start; the other test's 2000-01-01 date makes it old.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        answers.add(new MockResponse().setResponseCode(500).setBody("{\"error\":\"busy\"}"));
        answers.add(new MockResponse().setBody("{\"result\":{\"countryCode\":\"DE\",\"refreshDate\":\"" + now + "\"}}"));

        // An error answer keeps nothing and hands nothing on: the next start asks again.
        start();
        // With nothing kept yet, the code read is "US".
        assertEquals("US", KaLocationManager.getCountryCode());
        // Waits for the first look-up, so the error answer is used up before the second start.
        asked.poll(10, TimeUnit.SECONDS);
        start();
        HttpUrl url = asked.poll(10, TimeUnit.SECONDS);
        HashMap<String, String> params = new HashMap<>();
        // As generateHash does, the keys sort as appName, ipAddress, timestamp, and the MD5 of the
        // ipAddress value goes before the joined values.
        for (String name : Arrays.asList("appName", "ipAddress", "timestamp")) {
            params.put(name, url.queryParameter(name));
        }
        assertEquals("com.chino.znmod4", params.get("appName"));
        assertEquals(KaServerUtils.generateHash(params, "ipAddress"), url.queryParameter("hash"));

        // The answer sets the country, and the start's listener hands consent to the providers.
        for (int i = 0; i < 1000 && consents.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There is exactly one value, true: the failed first start handed nothing on.
        assertEquals(Collections.singletonList(true), consents);
        assertEquals("DE", KaLocationManager.getCountryCode());

        // A fresh kept country is used without asking again (asking clears hasCachedCountryCode).
        start();
        assertTrue(KaLocationManager.hasCachedCountryCode());
        assertEquals("DE", KaLocationManager.getCountryCode());
    }

    @Test
    public void answerWithoutACountryKeepsTheCountryKept() throws Exception {
        answers.add(new MockResponse().setBody("{\"result\":{\"countryCode\":\"DE\",\"refreshDate\":\"2000-01-01 00:00:00\"}}"));
        // This answer has no result object, so it holds no country to keep.
        answers.add(new MockResponse().setBody("{\"status\":\"busy\"}"));
        start();
        for (int i = 0; i < 1000 && consents.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DE", KaLocationManager.getCountryCode());

        // The kept country is old, so the next start asks again; the answer holds no country.
        start();
        // These are the first and second starts' look-ups; both must have been asked before the
        // wait below.
        asked.poll(10, TimeUnit.SECONDS);
        asked.poll(10, TimeUnit.SECONDS);
        // Gives the second answer up to 2 s to be handled; the check after it does not need a
        // second consent.
        for (int i = 0; i < 200 && consents.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DE", KaLocationManager.getCountryCode());
    }
}
