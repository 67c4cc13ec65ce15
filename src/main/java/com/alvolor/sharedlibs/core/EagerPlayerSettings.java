/*
 * Keeps the app name, version name and device identifier in static fields that start empty. Only
 * the three-argument init sets them; the Context overload stores nothing.
 */
package com.alvolor.sharedlibs.core;

import android.content.Context;

public class EagerPlayerSettings {

	private static String sAppName = "";
	private static String sVersionName = "";
	private static String sUdid = "";

	public static void init(Context context) { }
	public static void init(String appName, String versionName, String udid) {
		sAppName = appName;
		sVersionName = versionName;
		sUdid = udid;
	}

	public static String getAppName() { return sAppName; }
	public static String getVersionName() { return sVersionName; }
	public static String getUniqueDeviceIdentifier() { return sUdid; }
}
