package com.miterix;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Forwards process resume and stop to a single listener. Events that arrive with no listener set
 * are kept as flags until triggerPendingStates.
 */
public class PhoenixLifecycleObserver implements DefaultLifecycleObserver {

    private boolean registered = false;
    private LifecycleStateListener listener;

    private boolean resumePending;
    private boolean stopPending;


    interface LifecycleStateListener {

        void onStopped();

        void onResumed();

    }


    public boolean isRegistered() {
        return registered;
    }


    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);

        if (listener == null) {
            resumePending = true;
            // A stop before this resume is over: the process is in the foreground now.
            stopPending = false;
            return;
        }

        listener.onResumed();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);

        if (listener == null) {
            stopPending = true;
            return;

        }

        listener.onStopped();
    }


    public void register() {
        this.registered = true;
        // addObserver immediately dispatches the current state, so with no listener yet this only
        // sets pending flags.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public void setListener(LifecycleStateListener listener) {
        this.listener = listener;
    }

    /**
     * Replays at most one resume, then at most one stop. A resume clears an earlier pending stop,
     * so the replay ends in the state the process is in.
     */
    public void triggerPendingStates() {

        if (listener == null) {
            return;
        }

        if (resumePending) {
            resumePending = false;
            listener.onResumed();
        }

        if (stopPending) {
            stopPending = false;
            listener.onStopped();
        }

    }

    public void unregister() {
        this.registered = false;
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }
}
