package com.ixvotec.util;

import android.net.Uri;

import com.ixvotec.util.concurrent.BackgroundThread;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the game's servers. Their host stands in this code as the placeholder
 * "https://xxx"; the system property {@link #PROP_SERVER} (e.g. "http://127.0.0.1:8080") sends
 * those requests to that server instead, for a run or a test.
 */
public class HttpUtil {
    public static final String PROP_SERVER = "com.chino.znmod4.server";
    private static final String PLACEHOLDER_HOST = "https://xxx";
    /**
     * %s takes the player's UUID.
     */
    private static final String URL_REDEEM_CREDITS = PLACEHOLDER_HOST + "/api/credits?uuid=%s";
    /**
     * Handed to the game when the server gives no reply.
     */
    private static final String NO_REPLY = "-1";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Asks the server for the player's redeemable credits on the background thread, and hands its
     * reply (or NO_REPLY) to the game on the GL thread.
     */
    public static void Check() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                String reply = get(String.format(URL_REDEEM_CREDITS, Uri.encode(NativeUtil.getUUID())));
                final String response = reply == null ? NO_REPLY : reply;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.onRedeemcreditResponse(response);
                    }
                });
            }
        });
    }

    /**
     * A blocking GET: the body of an HTTP 200 reply, or null for any other status or a failure.
     */
    public static String get(String url) {
        String server = System.getProperty(PROP_SERVER);
        if (server != null && url.startsWith(PLACEHOLDER_HOST)) {
            url = server + url.substring(PLACEHOLDER_HOST.length());
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
