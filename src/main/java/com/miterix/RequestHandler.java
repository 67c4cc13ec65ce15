package com.miterix;

import com.miterix.interfaces.ResponseListener;

/**
 * One request of the timer path: the JSON body, whether it is a {"data": [...]} batch, and who
 * hears the answer.
 */
public class RequestHandler {

    private final String data;
    private final boolean batch;
    private ResponseListener listener;

    RequestHandler(String data, boolean isBatch) {
        this.data = data;
        this.batch = isBatch;
    }

    public String getData() {
        return data;
    }

    public boolean isBatch() {
        return batch;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }
}
