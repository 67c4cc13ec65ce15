/*
 * Forwards tagged messages to android.util.Log at debug, info or error level.
 */
package com.ixvotec.util;

import android.util.Log;

/**
 * The game's log: android.util.Log by level.
 */
public class CMLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
