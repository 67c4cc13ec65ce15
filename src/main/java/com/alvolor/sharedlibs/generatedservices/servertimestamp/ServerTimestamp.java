package com.alvolor.sharedlibs.generatedservices.servertimestamp;

/**
 * A server time: seconds since 1970-01-01 UTC.
 */
public class ServerTimestamp {

    public final long value;

    public ServerTimestamp(long value) {
        this.value = value;
    }
}
