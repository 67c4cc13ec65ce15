/*
 * Static helpers report build and package facts to the rest of the app: fixed build constants,
 * values read from the PackageManager for the running package, the test-only flag, and a
 * 32-character device identifier built from the Android ID. The three comma-separated SKU strings
 * group product ids by purchase kind (consumable, non-consumable, subscription). Methods that take
 * a Context query the system on each call, while getUUID takes its Context from the current
 * Cocos2d-x Activity.
 */
package com.alvolor.sharedlibs.android.lib.appinfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppInfo{
    public static final String KaPublicKey = "YOUR_PUBLIC_KEY";

    public static final String KaPrivateKey = "YOUR_PRIVATE_KEY";

    public static String consumableStr = "com.chino.znmod4.h30,com.chino.znmod4.h10,com.chino.znmod4.h5,com.chino.znmod4.h1,com.chino.znmod4.masterpack.p30,com.chino.znmod4.studentpack.p5,com.chino.znmod4.advancepack.p10,com.chino.znmod4.grandmasterpack.p50,com.chino.znmod4.p2,com.chino.znmod4.resurrection.h5,com.chino.znmod4.resurrection.h3,com.chino.znmod4.fragment.h2,com.chino.znmod4.fragment.h1";
    public static String nonConsumableStr = "com.chino.znmod4.noads.p5,com.chino.znmod4.preregreward,com.chino.znmod4.starterpackcheap.p2,com.chino.znmod4.starterpack.p10,com.chino.znmod4.masterpacknoads.p30";
    public static String subscriptionStr = "com.chino.znmod4.vipweek.s7,com.chino.znmod4.vipmonth.s10,com.chino.znmod4.vipyear.s36";

    /**
     * Check if the package is debuggable
     * @return true if the build is in debug mode
     */
    public static boolean debuggable() {
        return false;
    }

    /**
     * Returns a constant rather than querying the package; the Context overload below reads the
     * installed versionCode instead.
     */
    public static int getVersionCode() {
        return 148;
    }

    /**
     * Gives the installed versionCode as text, or an empty string when the context is null, the
     * package info is null, or the lookup throws any exception.
     */
    public static String getVersionCode(Context context){
        if(context == null)
            return "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            if(pinfo != null)
                return Integer.toString(pinfo.versionCode);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unlike getVersionCode(Context), failures give null rather than an empty string: null for a
     * null context or NameNotFoundException, and an empty string only when getPackageInfo returns
     * null.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        String versionName = null;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionName = pinfo.versionName;
            } else {
                versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return versionName;
    }

    public static String getPackageName() {
        return "com.chino.znmod4";
    }

    /**
     * AppName for android
     * @param context
     * @return String
     */
    public static String getApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }


    public static String getBuildVersion() {
        return "1.4.27";
    }

    /**
     * Check if the build is in test mode
     * @param context application context
     * @return true if the application is flagged as test-only
     */
    public static boolean isTestMode(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Masks out FLAG_TEST_ONLY, so any other bits set in the application flags do not affect
        // the result.
        return (applicationInfo.flags & ApplicationInfo.FLAG_TEST_ONLY) != 0;
    }


    /*-------UDID, UUID, Android ID-------*/

    public static String getUUID(){
        // Returns null when Cocos2d-x has no current Activity, so callers must handle a missing
        // id.
        Activity activity = Cocos2dxHelper.getActivity();
        if(activity == null){
            return null;
        }

        String uuid = getAndroidId(activity);
        StringBuilder sb = new StringBuilder();
        // Left-pads the Android ID with '0' to 32 characters: a 16-character ID gets 16 zeros in
        // front, an empty or null ID gives 32 zeros, and an ID of 32 or more characters leaves
        // append_len at zero or below, so it comes back unpadded.
        int append_len = 32;
        int uuid_len = 0;
        if(!TextUtils.isEmpty(uuid)){
            uuid_len = uuid.length();
        }
        append_len -= uuid_len;
        for(int i=0; i< append_len; i++){
            sb.append('0');
        }
        if(!TextUtils.isEmpty(uuid)){
            sb.append(uuid);
        }
        return sb.toString();
    }

    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


}
