package com.miterix;

import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one background thread. Tasks run one at a time in the order they were given (delayed
 * ones once due); LogQueue's lists are only changed here.
 */
final class PhoenixThread {

    private static ScheduledExecutorService executor;
    private static volatile Thread thread;

    private PhoenixThread() {
    }

    static synchronized void initialize() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, runnable -> {
                thread = new Thread(runnable, "PhoenixThread");
                return thread;
            });
        }
    }

    static void execute(Runnable task) {
        execute(task, 0);
    }

    static void execute(Runnable task, long delayMillis) {
        initialize();
        executor.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                // One failed task must not stop the ones after it.
                Log.e("PhoenixThread", "task failed", e);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    static boolean isCurrentThreadInExecutor() {
        return Thread.currentThread() == thread;
    }
}
