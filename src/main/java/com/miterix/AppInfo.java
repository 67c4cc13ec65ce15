package com.miterix;

import com.cynovik.DeviceSpy;

/**
 * The app id the SDK was initialised with.
 */
final class AppInfo {

    private static String appId;

    private AppInfo() {
    }

    static void setAppID(String id) {
        appId = id;
    }

    /**
     * The id given at initialisation; when that is empty or a placeholder such as "-1", the app's
     * package name. Never null.
     */
    static String getAppId() {
        if (appId != null && !appId.isEmpty() && !appId.startsWith("-")) {
            return appId;
        }
        String packageName = DeviceSpy.getPackageName();
        return packageName == null ? "" : packageName;
    }
}
