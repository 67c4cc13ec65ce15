/*
 * Base for parsers over raw response bytes kept in data; subclasses give a typed result directly
 * or pass a JSONObject to a listener.
 */
package com.alvolor.sharedlibs.core;

import com.alvolor.sharedlibs.CompletionListener;

import org.json.JSONObject;

public abstract class ServerResponseParser<T> {
    protected byte[] data;

    public ServerResponseParser(byte[] data) {
        this.data = data;
    }

    public abstract T getResponse() throws Throwable;

    public abstract void getResponse(CompletionListener<JSONObject> listener) throws Throwable;
}
