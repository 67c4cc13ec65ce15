/*
 * Tracks one batch sent by LogQueue's immediate post. When the request is queued it marks the
 * batch as sending. A 200 reply frees it, and any other code puts it back at the queue head. A
 * transport failure puts it back and applies the failure policy. Every outcome then restarts the
 * timed post routine.
 */
package com.miterix;

import com.miterix.interfaces.ResponseListener;

import java.util.List;

import javax.annotation.Nullable;

class BatchResponseListener implements ResponseListener {
    final LogQueue logQueue;
    final List list;
    final EndPoints points;
    final EgressFailurePolicy policy;

    BatchResponseListener(LogQueue logQueue, List list, EndPoints points, EgressFailurePolicy policy) {
        this.logQueue = logQueue;
        this.list = list;
        this.points = points;
        this.policy = policy;
    }

    private void handleResponse(final int code, final List chunk, EndPoints ep) {
        if (logQueue.handleResponseCode(code)) {
            logQueue.releaseInFlight(chunk);
        } else {
            logQueue.requeueFront(chunk);
        }
        logQueue.postQueueRoutine(ep);
    }

    @Override
    public void onFailure(int statusCode, @Nullable String headers, Throwable e) {
        // The requeue comes before the policy, so a disk write or drop that the policy starts also
        // covers this batch.
        PhoenixThread.execute(() -> retryOnFailure(list, policy, points));
    }

    @Override
    public void onQueued() {
        logQueue.markSending(list);
    }

    @Override
    public void onSuccess(int statusCode, @Nullable String headers) {
        PhoenixThread.execute(() -> handleResponse(statusCode, list, points));
    }

    private void retryOnFailure(List list, EgressFailurePolicy policy, EndPoints points) {
        logQueue.requeueFront(list);
        logQueue.handleFailure(policy);
        logQueue.postQueueRoutine(points);
    }
}
