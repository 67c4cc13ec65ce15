package com.ixvotec.webview.util;

import android.util.Log;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Device facts and files for the web pages. The device facts are those of the support mail
 * (Helper.onSendGmail).
 */
public class WebUtils {
    private static final String TAG = "WebUtils";
    /** the licence data a page hands over, kept in the app's files dir */
    private static final String GAME_LICENSE_FILE = "game_license";

    private WebUtils() {
    }

    /**
     * {"model","android_ver","game_ver","version_name","a_id","x_id","language","country"}
     */
    public static String getDeviceInfo() {
        return deviceInfo().toString();
    }

    /**
     * The device info plus the game's server id ("service_id"), for the feedback page.
     */
    public static String getFeedbackDeviceinfo() {
        JSONObject info = deviceInfo();
        try {
            info.put("service_id", NativeUtil.getNetUUid());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return info.toString();
    }

    /**
     * The device info plus the time it was made ("time", epoch seconds), for activity pages.
     */
    public static String createActDeviceInfo() {
        JSONObject info = deviceInfo();
        try {
            info.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return info.toString();
    }

    /**
     * Writes the page's licence data to files/game_license, replacing an older one.
     */
    public static void createGameLicenseFile(String licData) {
        if (licData == null) {
            return;
        }
        File file = new File(GameApp.mContext.getFilesDir(), GAME_LICENSE_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(licData.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.d(TAG, "createGameLicenseFile: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    private static JSONObject deviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", NativeUtil.getModel());
            info.put("android_ver", NativeUtil.getOSVersion());
            info.put("game_ver", NativeUtil.getVersionCode());
            info.put("version_name", NativeUtil.getVersionName());
            info.put("a_id", NativeUtil.getAndroidId());
            info.put("x_id", NativeUtil.getUUID());
            info.put("language", NativeUtil.getLanguageCode());
            info.put("country", NativeUtil.getCountryCode());
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
        return info;
    }
}
