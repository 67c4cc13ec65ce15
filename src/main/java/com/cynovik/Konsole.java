/*
 * Debug logging wrappers around android.util.Log that do nothing unless PhoenixCloud.isDebug() was
 * true when the class loaded, appending the calling thread's name to each message. debugLink turns
 * an HTTP request body into key lines logged through d, and the debugResponse overloads format a
 * status and body, passing failures to e.
 */
package com.cynovik;

import android.util.Log;

import com.google.common.io.CharStreams;
import com.miterix.PhoenixCloud;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Konsole (Console)
 *
 */
public class Konsole {

    /**
     * Read once at class initialization, so switching debug mode later has no effect on this
     * class.
     */
    private static final boolean debugEnabled = PhoenixCloud.isDebug();

    /**
     * For example d("Net", "ok") on the main thread logs "ok\nTHREAD : main".
     */
    public static void d(String TAG, String msg) {
        if (debugEnabled) {
            Log.d(TAG , msg + "\nTHREAD : " + Thread.currentThread().getName());
        }
    }

    public static void debugLink(String Link, StringEntity statement) {
        if (!debugEnabled) {
            return;
        }
        try {

            // Reads the entity's content with the platform default charset and parses it as a JSON
            // object; a body that is not a JSON object throws and is handed to e instead.
            String json = CharStreams.toString(new InputStreamReader(statement.getContent(), Charset.defaultCharset()));
            String req = "";
            JSONObject jsObject = new JSONObject(json);
            Iterator<?> keys = jsObject.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();
                Object data = jsObject.get(key);

                // Builds one "key : value" line per top-level key in the order keys() returns
                // them, so {"a":1} gives "a : 1\n"; nested objects print as their JSON text.
                req += key + " : "+ data+"\n";
            }

            d("URLDebug", Link +"\n"+ "params:" +"\n"+ req );
        } catch (Exception e) {
            e("URLDebug", e.getMessage(), e);
        }
    }

    public static void e(String TAG, String msg) {
        if (!debugEnabled) {
            return;
        }
        // the message is built but not written to the log
        String message = msg + "\nTHREAD : " + Thread.currentThread().getName();
    }

    /**
     * Returns an empty string, not the trace, when debugging is off.
     */
    public static String getStackTraceString(Throwable tr) {
        if (debugEnabled) {
            return Log.getStackTraceString(tr);
        }

        return "";
    }

    public static void i(String TAG, String msg) {
        if (debugEnabled) {
            Log.i(TAG, msg + "\nTHREAD : " + Thread.currentThread().getName());
        }
    }

    public static void printStackTrace(Throwable e)
    {
        if (!debugEnabled) {
            return;
        }
        // Goes to standard error through Throwable.printStackTrace, not through Log.
        e.printStackTrace();
    }

    public static void v(String TAG, String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.v(TAG, msg + "\nTHREAD : " + Thread.currentThread().getName());
    }

    public static void w(String TAG, String msg) {
        if (!debugEnabled) {
            return;
        }
        // the message is built but not written to the log
        String message = msg + "\nTHREAD : " + Thread.currentThread().getName();
    }

    public static void e(String TAG, String msg, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }
        // the message is built but not written to the log
        String message = msg + "\nTHREAD : " + Thread.currentThread().getName();
    }

    public static void v(String TAG, String msg, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }
        // Log.v appends the throwable's stack trace after the message.
        Log.v(TAG, msg + "\nTHREAD : " + Thread.currentThread().getName(), throwable);
    }

    public static void w(String TAG, String msg, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }
        // the message is built but not written to the log
        String message = msg + "\nTHREAD : " + Thread.currentThread().getName();
    }

    public static void debugResponse(int status , byte[] response , @Nullable Throwable throwable)
    {
        if (!debugEnabled) {
            return;
        }
        // A null response leaves data null, which appears as "null" in the built text.
        String data = null;
        try
        {
            if (response != null)
                data = new String(response, "UTF-8");

            String message = status +"";

            // the response text is built but not written to the log
            if (throwable == null)
                message = "response : " +status +" " +data;
            else {
                // Only a non-null throwable reaches e, with status, body and throwable combined
                // into one message.
                e("URLDebug", status + " " + data + " " + throwable, throwable);
                message = "response : " +status +" " +data;
            }
        }
        catch (Exception e)
        {
            e("URLDebug", status + " " + e.getMessage(), e);
        }
    }

    /**
     * Same flow as the byte-array overload, for a body already decoded to text.
     */
    public static void debugResponse(int status , String data , @Nullable Throwable throwable)
    {
        if (!debugEnabled) {
            return;
        }
        try
        {
            String message = status +"";

            // the response text is built but not written to the log
            if (throwable == null)
                message = "response : " +status +" " +data;
            else {
                e("URLDebug", status + " " + data + " " + throwable, throwable);
                message = "response : " +status +" " +data;
            }
        }
        catch (Exception e)
        {
            e("URLDebug", status + " " + e.getMessage(), e);
        }
    }

}
