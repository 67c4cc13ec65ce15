package com.alvolor.helpers;

import android.app.PendingIntent;
import android.os.Build;

/**
 * The flags for the PendingIntents of the app's notifications and alarms.
 */
public class PendingIntentHelper {

    /**
     * FLAG_UPDATE_CURRENT, so that asking again for the same request code hands on the new extras,
     * plus FLAG_IMMUTABLE from API 23 (Android 12 requires a mutability flag).
     */
    public static int getMutability() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
