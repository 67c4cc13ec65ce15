package com.miterix;

/**
 * Holds the debug listener given to the builder.
 */
public final class Debugger {

    static DebugLogListener listener;

    private Debugger() {
    }

    /** Set through PhoenixCloud.Builder.setDebugListener. */
    public interface DebugLogListener {
    }
}
