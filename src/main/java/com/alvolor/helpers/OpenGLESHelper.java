package com.alvolor.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.ixvotec.tile2.GameApp;

/**
 * The OpenGL ES version the device supports, read once from the system. Below 3.0 counts as low.
 */
public class OpenGLESHelper {
    private static final int GLES_3_0 = 0x30000;

    public static boolean isInit = false;
    private static int sGlEsVersion = ConfigurationInfo.GL_ES_VERSION_UNDEFINED;

    public static void initialize() {
        ActivityManager activityManager = (ActivityManager) GameApp.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        sGlEsVersion = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
        isInit = true;
    }

    /**
     * True for a known version below 3.0; an undefined version is not counted as low.
     */
    public static boolean IsOpenGLESVersionLow() {
        return sGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED && sGlEsVersion < GLES_3_0;
    }
}
