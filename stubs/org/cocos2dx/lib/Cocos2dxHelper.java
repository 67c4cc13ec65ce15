/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine and the game are native code that
 * can't run here). Only the members this project calls. "The GL thread" is a thread of this
 * stand-in; key/value calls go through the store handed to setSharedPreferenceImpl.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixvotec.util.ISharedPreferences;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Handler sGLHandler;
    private static ISharedPreferences sPreferences;
    private static Context sContext;

    public static void init(Activity activity) {
        initByService(activity);
    }

    /**
     * The engine's set-up without an activity (service and web processes).
     */
    public static void initByService(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The game's activity, whichever screen called init last.
     */
    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static synchronized void runOnGLThread(Runnable r) {
        if (sGLHandler == null) {
            HandlerThread glThread = new HandlerThread("GLThread");
            glThread.start();
            sGLHandler = new Handler(glThread.getLooper());
        }
        sGLHandler.post(r);
    }

    /**
     * Logs an uncaught exception with the engine's tag, then hands it on.
     */
    public static void registerExceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "uncaught exception in " + (sContext != null ? sContext.getPackageName() : "")
                        + " on " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setSharedPreferenceImpl(ISharedPreferences preferences) {
        sPreferences = preferences;
    }

    public static String getSharedPreferenceName() {
        return PREFS_NAME;
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sPreferences.getStringValue(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        sPreferences.setStringValue(key, value);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return sPreferences.getIntValue(key, defaultValue);
    }

    public static long getLongForKey(String key, long defaultValue) {
        return sPreferences.getLongValue(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        sPreferences.setLongValue(key, value);
    }
}
