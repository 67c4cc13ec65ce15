package com.miterix;

import com.cynovik.KoreHashMap;

import java.util.ArrayDeque;

/**
 * A pool of the maps that logs are made of. A map handed back is cleared and may be handed out
 * again, so nothing may hold it after returning it.
 */
final class InternalPools {

    private static final int MAX_POOLED = 64;
    private static final ArrayDeque<KoreHashMap<String, Object>> maps = new ArrayDeque<>();

    private InternalPools() {
    }

    /** An empty map. */
    static synchronized KoreHashMap<String, Object> getMap() {
        KoreHashMap<String, Object> map = maps.poll();
        return map != null ? map : new KoreHashMap<>();
    }

    static synchronized void returnMap(KoreHashMap<String, Object> map) {
        map.clear();
        if (maps.size() < MAX_POOLED) {
            maps.push(map);
        }
    }

    /** As returnMap, for a map that may be null. */
    static void maybeReturn(KoreHashMap<String, Object> map) {
        if (map != null) {
            returnMap(map);
        }
    }
}
