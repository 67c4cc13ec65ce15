package com.alvolor.helpchatter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvotec.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The help server's client. The server's base address is the system property
 * "helpchatter.server" (e.g. "http://127.0.0.1:8080"); the app names none, so without the
 * setting every request fails. Requests run on a worker thread and answer on the main thread.
 */
public class ServerApiHelper {
    public static final String SERVER_PROPERTY = "helpchatter.server";
    private static final String FAQ_PATH = "/faq";
    private static final int TIME_OUT = 10000;

    public interface FaqInfoCallback {
        /**
         * data is the server's JSON array of FAQs, e.g. [{"id":1,"title":"...","content":"..."}];
         * null when isSuccess is false.
         */
        void onFaqInfo(boolean isSuccess, String data);
    }

    private static ServerApiHelper sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ServerApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ServerApiHelper();
        }
        return sInstance;
    }

    /**
     * Fetches the FAQ list: success with the body on HTTP 200, failure otherwise.
     */
    public void getFaqInfo(final FaqInfoCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String body = get(FAQ_PATH);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFaqInfo(body != null, body);
                    }
                });
            }
        });
    }

    public boolean isConnected() {
        Context context = Helpchatter.getInstance().getContext();
        return context != null && NetUtil.isNetworkAvailable(context);
    }

    /**
     * The body of a GET on the server, or null when there is no server setting, the request
     * fails or the status is not 200.
     */
    private String get(String path) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            Helpchatter.getInstance().logError("ServerApiHelper: no server set");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Helpchatter.getInstance().logError("ServerApiHelper " + path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
