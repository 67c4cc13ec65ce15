/*
 * Static pass-throughs to android.util.Log, one per level. Each converts the message with
 * String.valueOf before forwarding, and the Throwable overloads keep the trace attached to the
 * same entry.
 */
package com.alvolor.sharedlibs.utils;

/**
 * The shared libraries' logging wrapper: android.util.Log with the tags and messages as given
 * (a null message is logged as "null").
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void printStackTrace(Throwable tr) {
        // Logs the whole trace at error level under the fixed tag "Log", since this overload takes
        // no caller tag.
        android.util.Log.e("Log", android.util.Log.getStackTraceString(tr));
    }

    /**
     * Returns the trace text without logging it.
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
