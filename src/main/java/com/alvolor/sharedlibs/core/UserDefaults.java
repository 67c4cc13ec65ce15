/*
 * Static wrapper over a single SharedPreferences file that init opens. init must run before any
 * other call, since every method uses PREFERENCES. Writes are staged on one shared Editor and
 * reach the file only when synchronize or putBundle calls apply. Reads go straight to PREFERENCES,
 * so they do not see staged changes before that. putBundle and getBundle store a Bundle as a JSON
 * string.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDefaults {
	
	public static final String LAST_SHARED_SCREENSHOT_LOCATION = "lastSharedScreenshotLocation";
	public static final String USER_UDID = "userUdid";
	public static final String LOCALYTICS_PUSH_NOTIFICATION_DATA = "localyticsPushNotiData";

	public static final String LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT = "LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT";
	public static final String ALERT_ENABLED = "isAlertEnabled";

	private static final String DEFAULT_PREFERENCES_NAME = "com.alvolor.userdefaults";
	
	private static SharedPreferences PREFERENCES;
	/**
	 * Created lazily and shared by every write, so all staged changes land in the same apply.
	 */
	private static SharedPreferences.Editor EDITOR;

	private static SharedPreferences.Editor edit()
	{
		// Needs PREFERENCES to be set, so init must run first.
		if(EDITOR == null) {
			EDITOR = PREFERENCES.edit();
		}
		
		return EDITOR;
	}
	
	public static void init(Context context) {
		init(context, DEFAULT_PREFERENCES_NAME);
	}

	public static void init(Context context, String preferencesName) {
		// The first call wins; a later call with another preferences name is ignored.
		if (PREFERENCES == null) {
			PREFERENCES = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		}
	}

	public static void putBoolean(String key, boolean value) {
		edit().putBoolean(key, value);
	}

	public static void putFloat(String key, float value) {
		edit().putFloat(key, value);
	}

	public static void putInt(String key, int value) {
		edit().putInt(key, value);
	}

	public static void putLong(String key, long value) {
		edit().putLong(key, value);
	}

	public static void putString(String key, String value) {
		edit().putString(key, value);
	}

	public static void putStringSet(String key, Set<String> value) {
		edit().putStringSet(key, value);
	}

	/**
	 * Copies each Bundle entry into a JSONObject and stores its text. Unlike the other puts, this
	 * applies at once and also flushes every other staged write. On a JSONException nothing is
	 * stored.
	 */
	public static void putBundle(String key, Bundle bundle) {
		JSONObject jsonObject = new JSONObject();

		try {
			for (String bundleKey : bundle.keySet()) {
				jsonObject.put(bundleKey, bundle.get(bundleKey));
			}
		} catch (JSONException e) {
			Log.e("UserDefaults", "putMap " + e.getMessage());
			return;
		}

		edit().putString(key, jsonObject.toString());
		edit().apply();
	}

	/**
	 * A missing key yields "", which the JSONObject constructor rejects, so the result is null.
	 * Every value comes back as a string: a stored int 5 is read as "5".
	 */
	public static Bundle getBundle(String key) {
		String serializedJson = PREFERENCES.getString(key, "");
		Bundle bundle = new Bundle();

		try {
			JSONObject jsonObject = new JSONObject(serializedJson);
			Iterator<String> keys = jsonObject.keys();

			while (keys.hasNext()) {
				String bundleKey = keys.next();
				bundle.putString(bundleKey, jsonObject.getString(bundleKey));
			}
		} catch (JSONException e) {
			Log.e("UserDefaults", "getMap " + e.getMessage());
			return null;
		}

		return bundle;
	}

	/**
	 * The single-argument getters default to false or 0, while getString and getStringSet default
	 * to null.
	 */
	public static boolean getBoolean(String key) {
		return PREFERENCES.getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return PREFERENCES.getBoolean(key, defaultValue);
	}

	public static float getFloat(String key) {
		return PREFERENCES.getFloat(key, 0);
	}
	
	public static float getFloat(String key, float defaultValue) {
		return PREFERENCES.getFloat(key, defaultValue);
	}

	public static int getInt(String key) {
		return PREFERENCES.getInt(key, 0);
	}
	
	public static int getInt(String key, int defaultValue) {
		return PREFERENCES.getInt(key, defaultValue);
	}

	public static long getLong(String key) {
		return PREFERENCES.getLong(key, 0);
	}
	
	public static long getLong(String key, long defaultValue) {
		return PREFERENCES.getLong(key, defaultValue);
	}

	public static String getString(String key) {
		return PREFERENCES.getString(key, null);
	}

	public static Set<String> getStringSet(String key) {
		return PREFERENCES.getStringSet(key, null);
	}
	
	public static String getString(String key, String defaultValue) {
		return PREFERENCES.getString(key, defaultValue);
	}

	public static void remove(String key) {
		edit().remove(key);
	}
	
	/**
	 * apply saves the staged batch asynchronously; no result is reported.
	 */
	public static void synchronize() {
		edit().apply();
	}

	public static boolean contains(String key) {
		return PREFERENCES.contains(key);
	}

	/**
	 * Takes effect only on the next apply, and Android runs a clear before the other staged puts
	 * in that batch, whatever order they were called in.
	 */
	public static void clear() { edit().clear(); }
}
