/*
 * Returns the Android ID, cached in UserDefaults under USER_UDID after the first lookup. init must
 * give a Context before the first uncached read, and UserDefaults must already be initialised.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;
import android.provider.Settings;

import com.alvolor.sharedlibs.utils.Log;

public final class Udid {

	private static Udid sInstance;

	private Context mContext = null;

	protected Udid() { }

	public static void init(Context context) {
		if (sInstance == null) { sInstance = new Udid(); }

		sInstance.mContext = context;
	}
	
	public static String getAndroidId() {
		String udid = UserDefaults.getString(UserDefaults.USER_UDID, "");
		
		if (udid.isEmpty()) {
			if (sInstance.mContext != null) {
				udid = Settings.Secure.getString(sInstance.mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				UserDefaults.putString(UserDefaults.USER_UDID, udid);
				UserDefaults.synchronize();
			} else {
				// Without a Context, the empty string is returned and nothing is cached, so the
				// next call tries again.
				Log.e("Udid", "error failed to get id context is missing");
			}
		}

		return udid;
	}
	
}
