package com.ixvotec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.ixvotec.tile2.GameApp;

import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers for the game: activities, packages, permissions, locale, device ids.
 */
public class Commons {
    private static final String TAG = "Commons";

    /**
     * Starts the activity, from a non-activity context as a new task. False when nothing could be
     * started.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "startActivity failed: " + e);
            return false;
        }
    }

    /**
     * False when nothing could be started, so the caller can try its next option.
     */
    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "startActivityForResult failed: " + e);
            return false;
        }
    }

    public static boolean isHasPackage(String pkgName) {
        try {
            return GameApp.mContext.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app holds the permission. Reading pictures needs no storage permission from
     * Android 13 on, where READ_EXTERNAL_STORAGE is never granted.
     */
    public static boolean checkSelfPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return true;
        }
        return GameApp.mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Applies the language to this process: the default locale and the resources' configuration.
     */
    public static void setLanguage(Context context, String language, String country) {
        Locale locale = TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = GameApp.mContext.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dp2px(int dp) {
        return (int) (dp * GameApp.mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An id that stays the same for this device and app signing key: built from the device's
     * build fields and its Android id.
     */
    public static String getUniquePsuedoID(Context context) {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        String androidId = String.valueOf(AppInfo.getAndroidId(context));
        return new UUID(device.hashCode(), androidId.hashCode()).toString();
    }

    /**
     * Opens this app's store page: the store app, else the web page.
     */
    public static void doRateUs(Context context) {
        String pkg = context.getPackageName();
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.GOOGLE_PLAY_STR + pkg)));
        }
    }

    /**
     * Runs a shell command and waits for it.
     */
    public static void runCommand(String command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            Log.d(TAG, "runCommand failed: " + command + " " + e);
        }
    }
}
