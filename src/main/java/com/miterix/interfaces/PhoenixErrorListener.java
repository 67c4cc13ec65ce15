package com.miterix.interfaces;

/**
 * Receives the errors the SDK meets, with where they happened and the state at that time.
 */
public interface PhoenixErrorListener {

    void onError(String whatCausedErr, String err, Exception exception);
}
