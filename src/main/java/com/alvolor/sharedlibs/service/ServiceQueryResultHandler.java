package com.alvolor.sharedlibs.service;

/**
 * Receives the outcome of a service query on the main thread: the result, or why it failed.
 */
public interface ServiceQueryResultHandler<T> {
    void onComplete(QueryResult<T> result);
    void onError(Throwable exception);
}
