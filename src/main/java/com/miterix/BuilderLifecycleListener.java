/*
 * Forwards process lifecycle changes to the SDK on PhoenixThread: a resume calls the current
 * instance's resumeSession, and a stop calls the static pauseSession.
 */
package com.miterix;

import java.util.Objects;

class BuilderLifecycleListener implements PhoenixLifecycleObserver.LifecycleStateListener {

    final PhoenixCloud.Builder builder;


    BuilderLifecycleListener(PhoenixCloud.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onResumed() {
        PhoenixCloud cloud = PhoenixCloud.instance;
        // Throws NullPointerException on the lifecycle thread if no instance exists yet, before
        // anything is scheduled.
        Objects.requireNonNull(cloud);
        PhoenixThread.execute(() -> resumeCloud(cloud));
    }

    @Override
    public void onStopped() {
        PhoenixThread.execute(BuilderLifecycleListener::pauseCloud);
    }

    private static void pauseCloud() {
        PhoenixCloud.pauseSession();
    }

    private static void resumeCloud(PhoenixCloud instance) {
        instance.resumeSession();
    }
}
