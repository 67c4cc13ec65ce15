package com.alvolor.sharedlibs.service;

/**
 * The answer of a service query: the object read from the server's reply.
 */
public class QueryResult<T> {

    public final T resultObject;

    public QueryResult(T resultObject) {
        this.resultObject = resultObject;
    }
}
