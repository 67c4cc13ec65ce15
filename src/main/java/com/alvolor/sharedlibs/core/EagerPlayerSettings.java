package com.alvolor.sharedlibs.core;

import android.content.Context;

public class EagerPlayerSettings {

	public static void init(Context context) { }
	public static void init(String appName, String versionName, String udid) { }

	public static String getAppName() { return ""; }
	public static String getVersionName() { return ""; }
	public static String getUniqueDeviceIdentifier() { return ""; }
}
