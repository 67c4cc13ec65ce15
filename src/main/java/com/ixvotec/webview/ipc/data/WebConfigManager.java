/*
 * Stores what the game hands to the web page: the login-service flag, user info, login status,
 * song lock states, and values under arbitrary keys. All of it lives in one named preference store
 * reached through ServicePreferencesHelper. A single lazily created instance wraps that store.
 * Each typed getter returns a fixed default when nothing is stored yet.
 */
package com.ixvotec.webview.ipc.data;

import android.content.Context;

import com.ixvotec.util.ISharedPreferences;
import com.ixvotec.util.preferences.ServicePreferencesHelper;

/**
 * The game's data for the web page. The game (UI process) writes it and the page (web process)
 * reads it; both go through the service process's preference file, so each sees the other's
 * latest value.
 */
public class WebConfigManager {
    /**
     * Name of the preference store shared by both processes; changing it loses values already
     * written.
     */
    private static final String PREF_NAME = "web_config";
    private static final String KEY_LOGIN_GAME_SERVICE = "login_game_service";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_SONG_LOCK_CALLBACK = "song_lock_callback";

    private static WebConfigManager sInstance;
    private final ISharedPreferences mPreferences;

    private WebConfigManager(Context context) {
        mPreferences = new ServicePreferencesHelper(context, PREF_NAME);
    }

    /**
     * Synchronized so concurrent first calls create one instance; only the first caller's context
     * is kept and later contexts are ignored.
     */
    public static synchronized WebConfigManager getInstanse(Context context) {
        if (sInstance == null) {
            sInstance = new WebConfigManager(context);
        }
        return sInstance;
    }

    public boolean getLoginGameService() {
        // false until the game stores a value.
        return mPreferences.getBooleanValue(KEY_LOGIN_GAME_SERVICE, false);
    }

    public void setLoginGameService(boolean login) {
        mPreferences.setBooleanValue(KEY_LOGIN_GAME_SERVICE, login);
    }

    public String getUseInfo() {
        // "" when no user info was stored.
        return mPreferences.getStringValue(KEY_USER_INFO, "");
    }

    public void setUseInfo(String userInfo) {
        mPreferences.setStringValue(KEY_USER_INFO, userInfo);
    }

    public String getLoginStatus() {
        return mPreferences.getStringValue(KEY_LOGIN_STATUS, "");
    }

    public void setLoginStatus(String status) {
        mPreferences.setStringValue(KEY_LOGIN_STATUS, status);
    }

    /**
     * The song lock states as a JSON map, e.g. {"12":true,"34":false}.
     */
    public String getSongLockCallback() {
        return mPreferences.getStringValue(KEY_SONG_LOCK_CALLBACK, "");
    }

    public void setSongLockCallback(String songsInfo) {
        mPreferences.setStringValue(KEY_SONG_LOCK_CALLBACK, songsInfo);
    }

    /**
     * Raw accessors for keys without a typed method; GameBroadcast reads "feed_back_json" this
     * way.
     */
    public String getStringValue(String key, String defValue) {
        return mPreferences.getStringValue(key, defValue);
    }

    public void setStringValue(String key, String value) {
        mPreferences.setStringValue(key, value);
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getIntValue(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mPreferences.setIntValue(key, value);
    }
}
