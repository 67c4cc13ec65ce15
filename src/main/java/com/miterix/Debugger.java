package com.miterix;

import java.util.List;
import java.util.Map;

/**
 * Debug helpers: the listener given to the builder, and the ids of a chunk of logs for debug text.
 */
public final class Debugger {

    static DebugLogListener listener;

    private Debugger() {
    }

    /** The uuids of the logs, separated by spaces. */
    static String getLogIds(List<?> logs) {
        StringBuilder ids = new StringBuilder();
        for (Object log : logs) {
            if (log instanceof Map) {
                ids.append(((Map<?, ?>) log).get("uuid")).append(' ');
            }
        }
        return ids.toString().trim();
    }

    /** Set through PhoenixCloud.Builder.setDebugListener. */
    public interface DebugLogListener {
    }
}
