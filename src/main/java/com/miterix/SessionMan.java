package com.miterix;

import android.content.Context;

import com.cynovik.FileSystem;
import com.cynovik.GsonUtility;
import com.cynovik.JsonAuthority;
import com.cynovik.KoreHashMap;

import java.io.File;

/**
 * Keeps the current and the previous session and the device's birth (the first start of the SDK),
 * and saves them as JSON so they outlive the process.
 */
final class SessionMan {

    private static final SessionMan instance = new SessionMan();

    private transient String path;
    private long birthMillis;
    private Session current;
    private Session previous;

    static SessionMan getInstance() {
        return instance;
    }

    /** Reads the saved state from path; with none, this start is the device's birth. */
    synchronized void initialize(Context context, String path) {
        this.path = path;
        try {
            SessionMan saved = GsonUtility.gson.fromJson(FileSystem.tryReadText(path, JsonAuthority.ENCODING), SessionMan.class);
            birthMillis = saved.birthMillis;
            current = saved.current;
            previous = saved.previous;
            if (current != null && current.closed == 0 && current.pausedAt == 0) {
                // The process ended while in use: the session went away at its last save.
                current.pausedAt = new File(path).lastModified();
            }
        } catch (Exception e) {
            birthMillis = System.currentTimeMillis();
        }
    }

    /**
     * Continues the current session when it is open and was away no longer than the grace
     * interval: then "start" and "prev" are that same session. Otherwise starts a new one under
     * "start", with the one before it under "prev" (closed, at the time it went away if it expired).
     */
    synchronized KoreHashMap<String, Object> start() {
        long now = System.currentTimeMillis();
        KoreHashMap<String, Object> sessions = InternalPools.getMap();
        if (current != null && current.closed == 0
                && (current.pausedAt == 0 || now - current.pausedAt <= PhoenixCloud.multitaskGraceInterval.toMillis())) {
            current.pausedAt = 0;
            sessions.put("start", current);
            sessions.put("prev", current);
            return sessions;
        }
        if (current != null) {
            if (current.closed == 0) {
                current.closed = current.pausedAt;
            }
            previous = current;
        }
        current = new Session(now);
        sessions.put("start", current);
        sessions.put("prev", previous);
        return sessions;
    }

    synchronized void pause(boolean persist) {
        if (current != null && current.closed == 0) {
            current.pausedAt = System.currentTimeMillis();
        }
        if (persist) {
            save();
        }
    }

    /** Closes the open session: "closed" is it, "prev" the one before it. Null when none is open. */
    synchronized KoreHashMap<String, Object> close() {
        if (current == null || current.closed > 0) {
            return null;
        }
        current.closed = System.currentTimeMillis();
        save();
        KoreHashMap<String, Object> sessions = InternalPools.getMap();
        sessions.put("closed", current);
        sessions.put("prev", previous);
        return sessions;
    }

    synchronized void save() {
        if (path == null) {
            return;
        }
        try {
            FileSystem.tryWriteObject(path, this, null, null);
        } catch (Exception e) {
            PhoenixErrorChecker.onException("saveSession", PhoenixErrorChecker.getDetails(), e);
        }
    }

    /** The next number of an event in the current session (0 with no session). */
    synchronized int incrementEventCount() {
        return current == null ? 0 : ++current.eventCount;
    }

    synchronized Session getCurrentSession() {
        return current;
    }

    synchronized Session getPreviousSession() {
        return previous;
    }

    /** The device's birth in seconds, as the logs' birth_date. */
    synchronized long getBirthDay() {
        return birthMillis / 1000;
    }

    synchronized boolean isBornToday() {
        return PhoenixTime.isSameDay(birthMillis, System.currentTimeMillis());
    }
}
