/*
 * Checks how KaHttpRequestLoopJ.post reports back: the byte handler is called only later and on
 * the main looper, which the recorder asserts on every call. A post to an encoded URL first fails
 * with no server set. It then reaches the mock server once ENCODED_URL_SERVER_PROPERTY points
 * there, and the test waits on the answers list for each report.
 */
package com.alvolor.sharedlibs.oldNetworking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvotec.util.ShadowNativeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rule the server requests rest on: answers come later on the main looper, and an encoded URL goes only where the setting points. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class KaHttpRequestLoopJTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Object[]> answers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        System.clearProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY);
        server.shutdown();
    }

    private final KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler recorder = new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler() {
        @Override
        public void onHttpRequestComplete(boolean success, int statusCode, byte[] response, Object userInfo) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            answers.add(new Object[]{success, statusCode, response});
        }
    };

    /**
     * Sleeps 10 ms and idles the main looper up to 500 times, about 5 s, since reports arrive as
     * main-looper tasks; the exact count then also catches an extra report.
     */
    private void waitForAnswers(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void answersComeLaterOnTheMainLooperAndEncodedUrlsNeedTheSetting() throws Exception {
        // An encoded URL without the setting fails, and not inside the call.
        KaHttpRequestLoopJ.post("RW5jb2RlZA==\n", true, new HashMap<String, String>(), recorder);
        // Nothing is reported yet, so the failure was not given inside post.
        assertEquals(0, answers.size());
        waitForAnswers(1);
        assertEquals(false, answers.get(0)[0]);
        // Status 0 and a null body mean no server answered.
        assertEquals(0, answers.get(0)[1]);
        assertNull(answers.get(0)[2]);

        // With the setting it goes to that server; an error answer keeps its status and body.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":{}}"));
        server.start();
        System.setProperty(KaHttpRequestLoopJ.ENCODED_URL_SERVER_PROPERTY, server.url("/s").toString());
        KaHttpRequestLoopJ.post("RW5jb2RlZA==\n", true, new HashMap<String, String>(), recorder);
        waitForAnswers(2);
        // The request went to the property's path /s, not to anything taken from the encoded URL.
        assertEquals("/s", server.takeRequest().getPath());
        assertEquals(false, answers.get(1)[0]);
        assertEquals(404, answers.get(1)[1]);
        // A 404 counts as a failure but still passes on its status and the body's UTF-8 bytes.
        assertArrayEquals("{\"error\":{}}".getBytes("UTF-8"), (byte[]) answers.get(1)[2]);
    }
}
