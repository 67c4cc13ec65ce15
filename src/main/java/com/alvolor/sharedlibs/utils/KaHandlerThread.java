package com.alvolor.sharedlibs.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Simple implementation of a KaThread functionality
 */
public class KaHandlerThread extends HandlerThread implements Handler.Callback {

    /**
     * Created and started when the class loads, and shared by all callers.
     */
    private static KaHandlerThread mDefaultThread = new KaHandlerThread("DefaultThread");

    protected Handler mHandler;

    /**
     * Returns an default thread that should be used where a thread can do simple operations.
     * When using this thread, be careful that no risks of deadlock are possible
     */
    static public KaHandlerThread getDefaultThread() {
        return mDefaultThread;
    }


    /**
     * Create a thread using the name of the thread
     */
    public KaHandlerThread(String name) {
        super(name);
        // Started here so getLooper() has a looper to return when the first runnable is posted.
        this.start();
    }

    /**
     * Execute a runnable
     */
    public synchronized void doRunnable(Runnable runnable) {
        if (mHandler == null) {
            // The handler is created on first use. getLooper() waits until the started thread has
            // a looper; its wait lets another caller in, so the handler is checked again after it.
            Looper looper = getLooper();
            if (mHandler == null) {
                mHandler = new Handler(looper, this);
            }
        }

        // The runnable travels in msg.obj and is run by handleMessage on this thread.
        Message message = mHandler.obtainMessage(0, runnable);
        mHandler.sendMessage(message);
    }


    /**
     * Execute a runnable delayed by timeMilli
     */
    public synchronized void doRunnableDelayed(Runnable runnable, long timeMilli) {
        if (mHandler == null) {
            Looper looper = getLooper();
            if (mHandler == null) {
                mHandler = new Handler(looper, this);
            }
        }

        // This goes through the handler's own runnable path, so handleMessage is not called for
        // it.
        mHandler.postDelayed(runnable, timeMilli);
    }

    /**
     * Removes all pending runnables and messages
     */
    public void removeCallbacksAndMessages() {
        if (mHandler != null) {
            // A null token clears both posted runnables and queued messages.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Runnable runnable = (Runnable)msg.obj;
        runnable.run();
        return true;
    }

}
