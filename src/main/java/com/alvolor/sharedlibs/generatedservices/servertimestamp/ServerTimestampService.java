package com.alvolor.sharedlibs.generatedservices.servertimestamp;

import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Asks the time server for its time: GET on the URL named by the system property URL_PROPERTY,
 * answered by JSON {"value": seconds since 1970 UTC}. The result, or the failure (no URL set, no
 * answer, an error status, a body that is not such JSON), goes to resultHandler on the main looper.
 */
public class ServerTimestampService {

    public static final String URL_PROPERTY = "com.alvolor.sharedlibs.serverTimestampUrl";

    public ServiceQueryResultHandler<ServerTimestamp> resultHandler;

    public void execute() {
        KaHttpRequestLoopJ.get(System.getProperty(URL_PROPERTY), false, null, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
            @Override
            public void onHttpRequestComplete(boolean success, int statusCode, String response, Object userInfo) {
                if (!success || response == null) {
                    resultHandler.onError(new IOException("server time request failed, status " + statusCode));
                    return;
                }
                long seconds;
                try {
                    seconds = new JSONObject(response).getLong("value");
                } catch (Exception e) {
                    resultHandler.onError(e);
                    return;
                }
                resultHandler.onComplete(new QueryResult<ServerTimestamp>(new ServerTimestamp(seconds)));
            }
        });
    }
}
