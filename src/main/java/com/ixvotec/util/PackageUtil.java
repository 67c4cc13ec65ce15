package com.ixvotec.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Installed-package queries and launching another app.
 */
public class PackageUtil {
    private static final String GOOGLE_PLAY_PKG = "com.android.vending";

    private PackageUtil() {
    }

    /**
     * Returns 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isHasPackage(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity (a new task); does nothing when it has none.
     */
    public static void openApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            Commons.startActivity(context, intent);
        }
    }

    /**
     * True when the Google Play store app is installed.
     */
    public static boolean isGPAvailable(Context context) {
        return isHasPackage(context, GOOGLE_PLAY_PKG);
    }
}
