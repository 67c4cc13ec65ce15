/*
 * Sends log and birth-date payloads as JSON POST requests over OkHttp, each carrying the API key
 * header and reporting progress through a ResponseListener. Callers set the key, optionally null
 * out malformed URLs with preValidateURIs, then use sendLog, sendBatch or executeRequest, which
 * route through send into postJson. Both posting methods enqueue the call, so listener callbacks
 * arrive later on OkHttp's worker threads while the Call is returned at once. In debug mode each
 * log post is also passed to EndPointsTest.test for formatted logging.
 */
package com.miterix;

import com.cynovik.Konsole;
import com.miterix.interfaces.ResponseListener;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EndPoints {

    /**
     * Media type for every request body built here, both the log posts and the birth-date post.
     */
    public static final MediaType JSON
            = MediaType.get("application/json");
    public int timeout;
    /**
     * These start as the constructor arguments; preValidateURIs may replace any of them with null,
     * which sendLog and sendBatch then treat as "no endpoint".
     */
    public String verifyAPI, postLog, postLogBatch;
    /**
     * One client is shared by all requests from this instance, so they share its connection pool.
     */
    OkHttpClient httpClient;
    private String apiKey;
    private String birthDateUrl;

    public EndPoints(String verifyApiUrl, String postLogUrl, String postLogBatchUrl, String dobUrl) {
        verifyAPI = verifyApiUrl;
        postLog = postLogUrl;
        postLogBatch = postLogBatchUrl;
        birthDateUrl = dobUrl;
        httpClient = new OkHttpClient();
    }

    /**
     * Only URI syntax is checked, so a relative string such as "logs" passes; reachability and
     * scheme are not tested.
     */
    public static boolean isUriValid(String url) {
        try {
            new URI(url);
            return true;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * listener.onQueued fires before enqueue, so it always precedes onSuccess or onFailure for
     * this call.
     */
    Call postJson(String url, String json, final ResponseListener listener) throws IOException {

        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("x-phoenix-cloud-api-key", apiKey)
                .build();

        Call call = httpClient.newCall(request);
        listener.onQueued();

        if (PhoenixCloud.isDebug()) {
            // The simulated call gets a null listener, so it only logs and records uuids and does
            // not report a second result.
            EndPointsTest.test(url, json, null, true, 200, 0);
        }

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(-1, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (PhoenixCloud.isDebug()) {
                    // bytes() reads the whole body here, before the close below releases the
                    // response.
                    Konsole.debugResponse(response.code(), response.body().bytes(), null);
                }
                // Closing hands the connection back to the pool; code() stays readable.
                response.close();
                // Success means a 2xx status; any other status goes to onFailure with its real
                // code, while transport errors above use -1.
                if (response.isSuccessful()) {
                    listener.onSuccess(response.code(), null);
                } else {
                    listener.onFailure(response.code(), null, new Exception());
                }
            }
        };
        call.enqueue(cb);
        return call;
    }

    public boolean canSend() {
        // setKey must have run first, since apiKey has no default value.
        if (apiKey.isEmpty()) return false;
        // One non-empty log URL is enough, because single and batch sends are chosen separately.
        if (postLog.isEmpty() && postLogBatch.isEmpty()) return false;
        return true;
    }

    public RequestHandler createRequestHandler(String data, boolean isBatch) {
        return new RequestHandler(data, isBatch);
    }

    /**
     * Dispatches on the handler's batch flag, so a non-batch handler never uses postLogBatch even
     * when postLog was nulled.
     */
    public void executeRequest(RequestHandler handler) {
        if (handler.isBatch()) {
            sendBatch(handler.getData(), handler.getListener());
        } else {
            sendLog(handler.getData(), handler.getListener());
        }
    }

    public void preValidateURIs() {
        if (!isUriValid(verifyAPI)) verifyAPI = null;
        if (!isUriValid(postLog)) postLog = null;
        if (!isUriValid(postLogBatch)) postLogBatch = null;
    }

    public Call send(String url, String data, ResponseListener listener) {
        Konsole.debugLink(url, new StringEntity(data, ContentType.TEXT_PLAIN));
        try {
            // On any exception while building or enqueuing the request, send returns null and the
            // listener gets no result.
            return postJson(url, data, listener);
        } catch (Exception e) {
            new StringBuilder().append("ERROR : ").append(e.getMessage());
        }
        return null;
    }

    public Call sendBatch(String data, ResponseListener listener) {
        // Payloads shorter than four characters are dropped: "{}" has length 2, so no request is
        // made and null is returned.
        if (postLogBatch != null && data.length() >= 4) {
            return send(postLogBatch, data, listener);
        }
        return null;
    }

    public Call sendLog(String data, ResponseListener listener) {
        if (postLog != null && data.length() >= 4) {
            return send(postLog, data, listener);
        }
        return null;
    }

    public void setKey(String k) {
        apiKey = k;
    }

    Call postBirthDate(String device_uuid, long birth_date, final ResponseListener listener) {
        // The body is built by string concatenation, e.g. device "abc" and 123 give
        // {"device_uuid":"abc","birth_date":123}.
        RequestBody body = RequestBody.create("{\"device_uuid\":\"" + device_uuid + "\",\"birth_date\":" + birth_date + "}", JSON);
        Request request = new Request.Builder()
                .url(birthDateUrl)
                .post(body)
                .addHeader("x-phoenix-cloud-api-key", apiKey)
                .build();

        Call call = httpClient.newCall(request);
        listener.onQueued();
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(-1, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String msg = null;
                try {
                    msg = new String(response.body().bytes(), "UTF-8");
                } catch (Exception e) {
                    // an unreadable body is reported as null
                }
                if (PhoenixCloud.isDebug()) {
                    Konsole.debugResponse(response.code(), msg, null);
                }
                // Unlike postJson, every HTTP response, including error statuses, is passed to
                // onSuccess along with the body text.
                listener.onSuccess(response.code(), msg);
            }
        };
        call.enqueue(cb);
        return call;
    }

}
