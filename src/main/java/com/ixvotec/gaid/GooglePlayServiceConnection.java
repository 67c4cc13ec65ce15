/*
 * Passes the binder from a service bind to one waiting caller. onServiceConnected queues the
 * IBinder, and getConnectedBinder blocks until that binder arrives.
 */
package com.ixvotec.gaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayServiceConnection implements ServiceConnection {
    boolean connectionTaken = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>();

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Only the first call may wait for the binder; any later call throws IllegalStateException,
     * even while the first is still blocked.
     */
    public IBinder getConnectedBinder() throws InterruptedException {
        if (!this.connectionTaken) {
            this.connectionTaken = true;
            return this.binderQueue.take();
        }
        throw new IllegalStateException();
    }
}
