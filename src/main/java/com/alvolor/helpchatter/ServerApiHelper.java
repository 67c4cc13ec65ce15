package com.alvolor.helpchatter;

import android.content.Context;

import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.ixvotec.util.NetUtil;

import java.net.HttpURLConnection;

/**
 * The help server's client. The server's base address is the system property
 * "helpchatter.server" (e.g. "http://127.0.0.1:8080"); the app names none, so without the
 * setting every request fails.
 */
public class ServerApiHelper {
    public static final String SERVER_PROPERTY = "helpchatter.server";
    private static final String FAQ_PATH = "/faq";

    public interface FaqInfoCallback {
        /**
         * data is the server's JSON array of FAQs, e.g. [{"id":1,"title":"...","content":"..."}];
         * null when isSuccess is false.
         */
        void onFaqInfo(boolean isSuccess, String data);
    }

    private static ServerApiHelper sInstance;

    public static synchronized ServerApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ServerApiHelper();
        }
        return sInstance;
    }

    /**
     * Fetches the FAQ list: success with the body on HTTP 200, failure otherwise; the answer comes
     * on the main thread.
     */
    public void getFaqInfo(final FaqInfoCallback callback) {
        KaHttpRequestLoopJ.get(System.getProperty(SERVER_PROPERTY, "") + FAQ_PATH, false, null,
                new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
                    @Override
                    public void onHttpRequestComplete(boolean success, int statusCode, String response, Object userInfo) {
                        boolean ok = statusCode == HttpURLConnection.HTTP_OK;
                        callback.onFaqInfo(ok, ok ? response : null);
                    }
                });
    }

    public boolean isConnected() {
        Context context = Helpchatter.getInstance().getContext();
        return context != null && NetUtil.isNetworkAvailable(context);
    }
}
