/*
 * Replaces real network sends with simulated ones: each call runs on a new thread that waits, then
 * reports a preset success or failure to the listener. The static success and wait fields set that
 * outcome and delay for every instance at once. formatJson turns a payload into readable key/value
 * text, descending into nested arrays, and in debug mode records uuid values so repeated ones can
 * be spotted across calls.
 */
package com.miterix;

import com.cynovik.Konsole;
import com.miterix.interfaces.ResponseListener;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndPointsTest extends EndPoints {

    /**
     * Copy-on-write list because formatJson runs on the many threads that test starts.
     */
    static CopyOnWriteArrayList<String> seenUuids = new CopyOnWriteArrayList<>();
    /**
     * Read by executeRequest; the test method's own success parameter shadows it there.
     */
    public static boolean success = true;
    /**
     * Delay in milliseconds before a simulated response, passed to Thread.sleep.
     */
    public static long wait = 1000;

    public EndPointsTest(String verifyApiUrl, String postLogUrl, String postLogBatchUrl, String birthDateUrl) {
        super(verifyApiUrl, postLogUrl, postLogBatchUrl, birthDateUrl);
    }

    private static String formatJson(String json, boolean debug) {
        try {
            JSONObject o = new JSONObject(json);
            String message = "";
            Iterator<String> iterator = o.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    String arrayStr = o.getString(key);
                    // A value that parses as a JSON array is expanded element by element, each
                    // element formatted recursively after a separator line.
                    JSONArray jsonArray = new JSONArray(arrayStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        String s = formatJson(jb.toString(), debug);
                        message += "\n===============\n" + s;
                    }
                } catch (Exception e) {

                    // Identifying keys are shown in square brackets and all others in braces, e.g.
                    // name "x" gives "[name]:[x]" and level "2" gives "{level}:{2}".
                    if (key.equals("uuid") || key.equals("session_uuid") || key.equals("at_millis") || key.equals("at") || key.equals("name")) {
                        message += "\n\n[" + key + "]:[" + o.getString(key) + "]";
                    } else {
                        message += "\n\n{" + key + "}:{" + o.getString(key) + "}";
                    }

                    if (debug) {
                        String uuid = o.getString(key);
                        // Every plain value is checked against recorded uuids, but only values
                        // under the "uuid" key are ever added to the list.
                        if (seenUuids.contains(uuid)) {
                            new StringBuilder().append("DUPLICATE : ").append(uuid);
                            new Exception();
                        }
                        if (key.equals("uuid")) {
                            seenUuids.add(uuid);
                        }
                    }
                }
            }
            return message;
        } catch (Exception e) {
            // not a JSON object: returned unchanged
        }
        return json;
    }

    /**
     * Each call starts its own thread, so several simulated responses can be pending and may
     * complete in any order.
     */
    public static void test(final String url, final String json, final ResponseListener listener, final boolean success, final int statusCode, final long delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new StringBuilder().append("EndPointsTest sending ").append(delay).append("\nurl : ").append(url)
                        .append("\njson :").append(json);
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (Exception e) {
                        // interrupted sleep is ignored
                    }
                }
                if (success) {
                    new StringBuilder().append("EndPointsTest success ").append(delay).append("\nurl : ").append(url)
                            .append("\njson :").append(formatJson(json, success));
                    // The listener may be null, as in the debug call from postJson, and then only
                    // the log text is built.
                    if (listener != null) {
                        listener.onSuccess(statusCode, null);
                    }
                } else {
                    new StringBuilder().append("EndPointsTest fail ").append(delay).append("\nurl : ").append(url)
                            .append("\njson :").append(formatJson(json, success));
                    if (listener != null) {
                        listener.onFailure(statusCode, null, new Exception());
                    }
                }
            }
        }).start();

    }

    @Override
    public void executeRequest(RequestHandler handler) {

        String json = handler.getData();
        // The URL is chosen only by the batch flag and is not checked for null here.
        String url = handler.isBatch() ? this.postLogBatch : this.postLog;
        ResponseListener listener = handler.getListener();
        // Short payloads throw here, where the base class would return null without sending.
        if (json.length() < 4) {
            throw new RuntimeException();
        }
        Konsole.debugLink(url, new StringEntity(json, ContentType.TEXT_PLAIN));

        listener.onQueued();

        // The status is always 200 and the outcome and delay come from the static fields, so a
        // failure is reported as 200 too.
        test(url, json, listener, success, 200, wait);
    }
}
