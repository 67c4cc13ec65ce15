/*
 * Stand-in for the Firebase Analytics SDK, which can't be had here. It sends nothing anywhere: one
 * instance per process keeps, in order, each event logged while collection is on (its name and a
 * copy of its parameters), so a run (logcat, tag "FirebaseAnalytics") or a test can read them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();
    private boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.d(TAG, "collection " + (enabled ? "on" : "off"));
    }

    /** While collection is off, events are dropped. */
    public synchronized void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled) {
            Log.d(TAG, "dropped (collection off): " + name);
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        mLoggedEvents.add(new Pair<>(name, copy));
        Log.d(TAG, "logEvent " + name + " " + copy);
    }

    /** The events kept so far, oldest first: name and parameters. */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(mLoggedEvents);
    }
}
