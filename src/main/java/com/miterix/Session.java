package com.miterix;

import java.util.UUID;

/**
 * One session of use: from a resume until the app stays away longer than the grace interval, or
 * until it is closed. Times are epoch milliseconds; 0 means "not yet".
 */
public class Session {

    final String uuid;
    final long startedAt;
    long pausedAt;
    long closed;
    int eventCount;

    Session(long startedAt) {
        this.uuid = UUID.randomUUID().toString();
        this.startedAt = startedAt;
    }

    public long getClosedAt() {
        return closed;
    }
}
