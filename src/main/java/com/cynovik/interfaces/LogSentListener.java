package com.cynovik.interfaces;

/**
 * Told each time the server has taken a chunk of logs.
 */
public interface LogSentListener {

    void onLogsSent();
}
