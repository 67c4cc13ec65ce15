package com.alvolor.sharedlibs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J22 and the consent hand-on of J15: the country is asked for, kept, and handed to consent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaLocationManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Boolean> consents = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void countryFromTheServerIsCachedAndDecidesTheConsentPushedToProviders() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        server.enqueue(new MockResponse().setBody("{\"result\":{\"countryCode\":\"DE\",\"refreshDate\":\"" + today + "\"}}"));
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/country").toString());
        Application app = RuntimeEnvironment.getApplication();
        UserDefaults.init(app);
        KaUserConsentManager.addGDPRCompliantProvider(new KaUserConsent() {
            @Override
            public void updateUserDidProvideConsent(boolean consent) {
                consents.add(consent);
            }
        });
        KaUserConsentManager.updateAcceptedCountryCodes("de,fr");

        KaLocationManager manager = new KaLocationManager(app, "pub", "priv");
        manager.addListener(countryCode -> KaUserConsentManager.updateUserProvidedConsent());
        HttpUrl asked = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        HashMap<String, String> params = new HashMap<>();
        for (String name : new String[]{"appName", "ipAddress", "timestamp"}) {
            params.put(name, asked.queryParameter(name));
        }
        assertEquals(KaServerUtils.generateHash(params, "ipAddress"), asked.queryParameter("hash"));

        // The answer sets the country, and consent goes out (the country is on the GDPR list).
        for (int i = 0; i < 500 && consents.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DE", KaLocationManager.getCountryCode());
        assertTrue(KaUserConsentManager.isUserAffectedByGDPR());
        assertEquals(1, consents.size());
        assertTrue(consents.get(0));

        // A fresh cached country is used without asking again.
        new KaLocationManager(app, "pub", "priv");
        assertTrue(KaLocationManager.hasCachedCountryCode());
        assertEquals("DE", KaLocationManager.getCountryCode());
        assertEquals(1, server.getRequestCount());
    }
}
