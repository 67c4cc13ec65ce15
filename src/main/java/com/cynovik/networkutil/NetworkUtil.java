/*
 * Keeps the ConnectivityManager that initialize fetches once, and asks it about the currently
 * active network on each call, so the answer follows connection changes.
 */
package com.cynovik.networkutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
public final class NetworkUtil {

    private static ConnectivityManager connectivity;

    private NetworkUtil() {
    }

    public static void initialize(Context context) {
        connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** False before initialize. */
    public static boolean isNetworkAvailable() {
        if (connectivity == null) {
            return false;
        }
        // With no active network the call returns null, which counts as unavailable.
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }
}
