package com.ixvotec.webview.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Game to web page: tells the open page (WebViewActivity, web process) that a value in
 * WebConfigManager changed. The value itself is stored there before the broadcast is sent.
 */
public class WebBroadcast {
    public static final String ACTION_LOGIN_STATE = "com.ixvotec.webview.action.LOGIN_STATE";
    public static final String ACTION_SONG_LOCK = "com.ixvotec.webview.action.SONG_LOCK";

    private WebBroadcast() {
    }

    public static void updateLoginState(Context context) {
        send(context, ACTION_LOGIN_STATE);
    }

    public static void updateSongLockCallback(Context context) {
        send(context, ACTION_SONG_LOCK);
    }

    private static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
