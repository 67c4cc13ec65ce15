/*
 * Runs FileSystem's JSON and object writes on a shared pool of two threads and returns Guava
 * futures that resolve to true or false instead of failing.
 */
package com.cynovik;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileSystemAsync {
    /**
     * Static, so every instance shares the pool; with two threads, two writes to the same path may
     * run at the same time and finish in either order.
     */
    public final static ListeningExecutorService executorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2));

    private static Boolean tryWriteJsonQuietly(String path, Object object) throws Exception {
        Boolean result = false; // false if exception
        try {
            result = FileSystem.tryWriteJson(path, object);
        }
        catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Shuts down the shared static pool for all instances and blocks until queued writes finish;
     * later submissions are rejected.
     */
    public void shutdown() throws InterruptedException {
        executorService.shutdown();
        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);

    }

    /**
     * The future holds false if the write threw, so exceptions never reach the caller.
     */
    public ListenableFuture<Boolean> tryWriteJson(String path, Object object) {
        return executorService.submit(() -> tryWriteJsonQuietly(path, object));
    }

    public ListenableFuture<Boolean> tryWriteObject(String path, Object object, AtomicBoolean allowCancel, Charset charset) {
        return executorService.submit(() -> tryWriteObjectQuietly(path, object, allowCancel, charset));
    }

    // true once the write finished without an exception, also when it was cancelled
    private static Boolean tryWriteObjectQuietly(String path, Object object, AtomicBoolean allowCancel, Charset charset) throws Exception {
        try {
            FileSystem.tryWriteObject(path, object, allowCancel, charset);
            return Boolean.TRUE;
        }
        catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
