package com.miterix;

import android.content.Context;
import android.provider.Settings;

import com.cynovik.DeviceSpy;
import com.cynovik.KoreHashMap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

/**
 * The log records: the base fields every record carries (read once from the device and the app;
 * each may be overridden), the global dimensions, and the event and session records. Times are
 * "at" in seconds and "at_millis" in milliseconds (a Long); "birth_date" is in seconds.
 */
public final class Schema {

    /** The base fields that may be overridden, and their keys in a record. */
    public enum Base {
        DEVICE_UUID("device_uuid"),
        AT_MILLIS("at_millis"),
        BIRTH_DATE("birth_date"),
        DEVICE_NEW("device_new");

        private final String name;

        Base(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** Dimensions set through PhoenixCloud.setDimension, from any thread; every record carries them. */
    public static final class Dimensions {

        private final KoreHashMap<String, Object> values = new KoreHashMap<>();

        public synchronized void put(String key, Object value) {
            values.put(key, value);
        }

        synchronized void release() {
            values.clear();
        }

        private synchronized void copyTo(KoreHashMap<String, Object> record) {
            record.union(values);
        }
    }

    static final Dimensions sDimensions = new Dimensions();
    private static final KoreHashMap<Base, Object> overrides = new KoreHashMap<>();
    private static Context context;
    private static KoreHashMap<String, Object> base;

    private Schema() {
    }

    static synchronized void setContext(Context appContext) {
        context = appContext;
    }

    /** True while the base fields are not read yet; nothing is posted until they are. */
    static synchronized boolean isBaseLogMissing() {
        return base == null;
    }

    static synchronized void initBaseLog(Context appContext) {
        KoreHashMap<String, Object> fields = DeviceSpy.getFacts();
        fields.put(Base.DEVICE_UUID.getName(), Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        fields.put("app_id", AppInfo.getAppId());
        fields.put("sdk_version", PhoenixCloud.VERSION);
        base = fields;
    }

    /** Rebuilds the base fields whenever DeviceSpy reads the device again. */
    static void setupDeviceSpyListener() {
        DeviceSpy.setListener(() -> {
            if (context != null) {
                initBaseLog(context);
            }
        });
    }

    static void removeDeviceSpyListener() {
        DeviceSpy.setListener(null);
    }

    /**
     * A GeoIP lookup would be due once the last one is older than afterMillis. No GeoIP service is
     * named anywhere in the code, so there is none to ask (see DeviceSpy.GeoIP).
     */
    static void requestGeoIP(long afterMillis) {
    }

    /** value may be a Callable, then called for each record; null leaves the field out. */
    static synchronized void overrideBase(Base field, @Nullable Object value) {
        overrides.put(field, value);
    }

    static synchronized KoreHashMap<String, Object> makeEvent(EventBuilder event, int eventCount) {
        KoreHashMap<String, Object> log = record(event.getEventName(), System.currentTimeMillis(),
                SessionMan.getInstance().getCurrentSession());
        log.put("event_count", eventCount);
        // Attributes never replace the schema's own fields.
        log.union(event.getAttributes());
        return log;
    }

    static synchronized KoreHashMap<String, Object> makeSessionStart(Session start, @Nullable Session prev) {
        KoreHashMap<String, Object> log = record("session_start", start.startedAt, start);
        if (prev != null && prev != start) {
            log.put("prev_session_uuid", prev.uuid);
        }
        return log;
    }

    static synchronized KoreHashMap<String, Object> makeSessionClose(Session closed, @Nullable Session prev) {
        KoreHashMap<String, Object> log = record("session_close", closed.closed, closed);
        log.put("duration", (closed.closed - closed.startedAt) / 1000);
        log.put("event_count", closed.eventCount);
        if (prev != null) {
            log.put("prev_session_uuid", prev.uuid);
        }
        return log;
    }

    private static KoreHashMap<String, Object> record(String name, long atMillis, @Nullable Session session) {
        if (base == null) {
            initBaseLog(context);
        }
        KoreHashMap<String, Object> log = InternalPools.getMap();
        log.putAll(base);
        for (Map.Entry<Base, Object> override : overrides.entrySet()) {
            Object value = override.getValue();
            try {
                log.put(override.getKey().getName(), value instanceof Callable ? ((Callable<?>) value).call() : value);
            } catch (Exception e) {
                PhoenixErrorChecker.onException("overrideBase", override.getKey().getName(), e);
            }
        }
        long birthDate = SessionMan.getInstance().getBirthDay();
        log.put("name", name);
        log.put("uuid", UUID.randomUUID().toString());
        log.put("session_uuid", session == null ? null : session.uuid);
        log.put("at", atMillis / 1000);
        log.put(Base.AT_MILLIS.getName(), atMillis);
        log.put(Base.BIRTH_DATE.getName(), birthDate);
        log.put(Base.DEVICE_NEW.getName(), PhoenixTime.isSameDay(birthDate * 1000, atMillis));
        sDimensions.copyTo(log);
        return log;
    }
}
