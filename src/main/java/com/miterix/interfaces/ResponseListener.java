package com.miterix.interfaces;

/**
 * Outcome of one POST: onQueued when the request is handed to the client, then onSuccess (HTTP 2xx)
 * or onFailure (any other status, or -1 for a transport error).
 */
public interface ResponseListener {

    void onQueued();

    void onSuccess(int statusCode, String body);

    void onFailure(int statusCode, String body, Throwable e);
}
