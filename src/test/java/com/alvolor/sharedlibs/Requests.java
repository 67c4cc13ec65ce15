package com.alvolor.sharedlibs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** For tests that talk to a local server: answers arrive on the main looper, forms are read back. */
public final class Requests {
    private Requests() {
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The fields of a form body ("a=1&b=2"), decoded. */
    public static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return form;
    }
}
