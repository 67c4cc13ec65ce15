/*
 * Records when the SDK was initialised, how many sessions were started and which started last, so
 * that getDetails can describe that state as text. onException passes an error to whichever
 * listener setListener last stored, and does nothing when none is set.
 */
package com.miterix;

import com.miterix.interfaces.PhoenixErrorListener;

/**
 * Passes the SDK's errors to the host's listener, and keeps the state the error texts tell.
 */
final class PhoenixErrorChecker {

    private static volatile PhoenixErrorListener listener;
    private static long initializedAt;
    private static int sessionStarts;
    private static Session lastStarted;

    private PhoenixErrorChecker() {
    }

    static void setListener(PhoenixErrorListener errorListener) {
        listener = errorListener;
    }

    static void initializePhoenixCalled() {
        initializedAt = System.currentTimeMillis();
    }

    static void startSessionCalled(Session session) {
        sessionStarts++;
        lastStarted = session;
    }

    /** After a resume there must be an open session. */
    static void checkAfterMultiTaskInSession(Session session) {
        // A null session and one with a positive close time both count as no open session after a
        // resume.
        if (session == null || session.getClosedAt() > 0) {
            onException("checkAfterMultiTaskInSession", getDetails(), new IllegalStateException("no open session after resume"));
        }
    }

    static void onException(String where, String details, Exception e) {
        // The volatile field is read once, so a concurrent setListener(null) between the check and
        // the call cannot cause a NullPointerException.
        PhoenixErrorListener errorListener = listener;
        if (errorListener != null) {
            errorListener.onError(where, details, e);
        }
    }

    static String getDetails() {
        return "initialized at " + initializedAt + ", session starts " + sessionStarts
                + ", last session " + (lastStarted == null ? null : lastStarted.uuid);
    }
}
