package com.ixvotec.util.concurrent;

import com.alvolor.sharedlibs.utils.KaHandlerThread;

/**
 * Runs short tasks off the caller's thread, one after another in the order posted, on the shared
 * worker thread (KaHandlerThread's default thread).
 */
public class BackgroundThread {

    public static void post(Runnable task) {
        KaHandlerThread.getDefaultThread().doRunnable(task);
    }

    public static void postDelay(Runnable task, long delayMillis) {
        KaHandlerThread.getDefaultThread().doRunnableDelayed(task, delayMillis);
    }
}
