package com.cynovik;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Reads the facts about the device and the app that every log carries, and tells one listener each
 * time it has read them.
 */
public final class DeviceSpy {

    private static final KoreHashMap<String, Object> facts = new KoreHashMap<>();
    private static String packageName;
    private static Runnable listener;

    private DeviceSpy() {
    }

    /** Reads the facts; a later call reads them again (the locale or the app version may change). */
    public static void initialize(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // left out of the logs
        }
        Runnable toTell;
        synchronized (DeviceSpy.class) {
            packageName = context.getPackageName();
            facts.put("platform", "android");
            facts.put("os_version", Build.VERSION.RELEASE);
            facts.put("device_model", Build.MODEL);
            facts.put("device_manufacturer", Build.MANUFACTURER);
            facts.put("locale", Locale.getDefault().toString());
            facts.put("app_version", appVersion);
            toTell = listener;
        }
        if (toTell != null) {
            toTell.run();
        }
    }

    /** A copy of the facts read last. */
    public static synchronized KoreHashMap<String, Object> getFacts() {
        KoreHashMap<String, Object> copy = new KoreHashMap<>();
        copy.putAll(facts);
        return copy;
    }

    /** Null before initialize. */
    public static synchronized String getPackageName() {
        return packageName;
    }

    public static synchronized void setListener(Runnable spyListener) {
        listener = spyListener;
    }

    /**
     * GeoIP lookups. No GeoIP service is named anywhere in the code, so no lookup starts: both
     * times stay 0 ("never"), and posting never waits for one.
     */
    public static final class GeoIP {

        private GeoIP() {
        }

        public static long getLastFetchedAt() {
            return 0;
        }

        public static long getStartedFetchAt() {
            return 0;
        }
    }
}
