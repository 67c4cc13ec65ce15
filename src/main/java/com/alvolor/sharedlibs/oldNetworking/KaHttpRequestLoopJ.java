package com.alvolor.sharedlibs.oldNetworking;

import android.os.Handler;
import android.os.Looper;

import com.alvolor.sharedlibs.utils.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP GET (params as query) and POST (params as a form). The answer comes later on
 * the main looper, never inside the call: success is a 2xx status, statusCode the HTTP status or 0
 * when no answer came, the body as it came (UTF-8 text for the String handler) or null when empty.
 * Params with a null key or value are not sent. userInfo comes back unchanged.
 *
 * urlIsEncoded marks a server URL the code keeps encoded. Nothing here decodes it: such requests
 * go to the URL named by the system property ENCODED_URL_SERVER_PROPERTY (a server on this
 * machine, for a run or a test), and without that property they fail.
 */
public class KaHttpRequestLoopJ {

    public static final String ENCODED_URL_SERVER_PROPERTY = "com.alvolor.sharedlibs.encodedUrlServer";

    private static final String TAG = "KaHttpRequestLoopJ";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface KaHttpRequestStringResponseHandler {
        void onHttpRequestComplete(boolean success, int statusCode, String response, Object userInfo);
    }

    public interface KaHttpRequestByteResponseHandler {
        void onHttpRequestComplete(boolean success, int statusCode, byte[] response, Object userInfo);
    }

    public static void get(String url, boolean urlIsEncoded, HashMap<String, String> params, KaHttpRequestByteResponseHandler handler) {
        send(url, urlIsEncoded, false, params, null, handler, null);
    }

    public static void get(String url, boolean urlIsEncoded, HashMap<String, String> params, KaHttpRequestStringResponseHandler handler) {
        send(url, urlIsEncoded, false, params, null, null, handler);
    }

    public static void post(String url, boolean urlIsEncoded, HashMap<String, String> params, KaHttpRequestByteResponseHandler handler) {
        send(url, urlIsEncoded, true, params, null, handler, null);
    }

    public static void post(String url, boolean urlIsEncoded, HashMap<String, String> params, KaHttpRequestStringResponseHandler handler) {
        send(url, urlIsEncoded, true, params, null, null, handler);
    }

    public static void post(String url, boolean urlIsEncoded, HashMap<String, String> params, Object userInfo, KaHttpRequestStringResponseHandler handler) {
        send(url, urlIsEncoded, true, params, userInfo, null, handler);
    }

    /**
     * Builds the request at once, so the caller may change params right after the call.
     */
    private static void send(String url, boolean urlIsEncoded, boolean isPost, HashMap<String, String> params, final Object userInfo,
                             final KaHttpRequestByteResponseHandler byteHandler, final KaHttpRequestStringResponseHandler stringHandler) {
        String target = urlIsEncoded ? System.getProperty(ENCODED_URL_SERVER_PROPERTY) : url;
        HttpUrl httpUrl = target == null ? null : HttpUrl.parse(target);
        if (httpUrl == null) {
            Log.e(TAG, urlIsEncoded ? "no server set for an encoded url (" + ENCODED_URL_SERVER_PROPERTY + ")" : "invalid url: " + url);
            answer(false, 0, null, userInfo, byteHandler, stringHandler);
            return;
        }

        Request.Builder request = new Request.Builder();
        if (isPost) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey() != null && param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            request.url(httpUrl).post(form.build());
        } else {
            HttpUrl.Builder query = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey() != null && param.getValue() != null) {
                        query.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            request.url(query.build());
        }

        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "request failed: " + e);
                answer(false, 0, null, userInfo, byteHandler, stringHandler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] body = null;
                try (ResponseBody responseBody = response.body()) {
                    if (responseBody != null) {
                        body = responseBody.bytes();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "reading the answer failed: " + e);
                    answer(false, 0, null, userInfo, byteHandler, stringHandler);
                    return;
                }
                answer(response.isSuccessful(), response.code(), body != null && body.length > 0 ? body : null,
                        userInfo, byteHandler, stringHandler);
            }
        });
    }

    private static void answer(final boolean success, final int statusCode, final byte[] body, final Object userInfo,
                               final KaHttpRequestByteResponseHandler byteHandler, final KaHttpRequestStringResponseHandler stringHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (byteHandler != null) {
                    byteHandler.onHttpRequestComplete(success, statusCode, body, userInfo);
                } else {
                    stringHandler.onHttpRequestComplete(success, statusCode,
                            body == null ? null : new String(body, StandardCharsets.UTF_8), userInfo);
                }
            }
        });
    }
}
