package com.alvolor.sharedlibs.event;

import com.alvolor.sharedlibs.utils.Log;

/**
 * Sends events at once, on the caller's thread. No part of the program listens for them yet, so
 * an event is only written to the log under its id.
 */
public final class EagerEventDispatcher {

    private static final String TAG = "EagerEventDispatcher";

    public static void dispatch(Event event) {
        Log.d(TAG, "dispatch " + event.getClass().getSimpleName() + " id=" + event.getId());
    }
}
