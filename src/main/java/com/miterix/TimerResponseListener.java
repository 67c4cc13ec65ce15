/*
 * Handles replies to PostTask requests. Queueing marks the batch as sending, a 200 reply frees it,
 * and any other code or a failure puts it back at the queue head. It neither applies a failure
 * policy nor restarts the timer, which keeps its fixed-rate schedule on its own.
 */
package com.miterix;

import com.miterix.interfaces.ResponseListener;

import java.util.List;

import javax.annotation.Nullable;

class TimerResponseListener implements ResponseListener {
    final PostTask postTask;
    final List list;

    TimerResponseListener(PostTask postTask, List list) {
        this.postTask = postTask;
        this.list = list;
    }

    private void handleResponse(final int code, final List chunk) {
        if (postTask.logQueue.handleResponseCode(code)) {
            postTask.logQueue.releaseInFlight(chunk);
        } else {
            postTask.logQueue.requeueFront(chunk);
        }
    }

    @Override
    public void onFailure(int statusCode, @Nullable String headers, Throwable e) {
        PhoenixThread.execute(() -> requeue(list));
    }

    @Override
    public void onQueued() {
        postTask.logQueue.markSending(list);
    }

    @Override
    public void onSuccess(int statusCode, @Nullable String headers) {
        PhoenixThread.execute(() -> handleResponse(statusCode, list));
    }

    private void requeue(List list) {
        postTask.logQueue.requeueFront(list);
    }
}
