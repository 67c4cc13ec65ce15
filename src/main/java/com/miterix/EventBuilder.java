package com.miterix;

import com.cynovik.KoreHashMap;

import java.util.Map;

/**
 * A named event with its attributes, logged through PhoenixCloud. The attributes are copied into a
 * pooled map, which goes back to the pool once the event is made into a log.
 */
public class EventBuilder {

    private final String name;
    private final KoreHashMap<String, Object> attributes = InternalPools.getMap();

    public EventBuilder(String name) {
        this(name, null);
    }

    public EventBuilder(String name, Map<String, Object> attributes) {
        this.name = name;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    public EventBuilder makeClone(String name) {
        return new EventBuilder(name, attributes);
    }

    public String getEventName() {
        return name;
    }

    public void logNow() {
        PhoenixCloud.receiveLogEvent(this);
    }

    /** True for a builder registered as the template of its name. */
    public boolean isTemplate() {
        return PhoenixCloud.getEventTemplate(name) == this;
    }

    KoreHashMap<String, Object> getAttributes() {
        return attributes;
    }

    /** No call sets per-event dimensions; the global ones are in Schema.sDimensions. */
    KoreHashMap<String, Object> getDimensions() {
        return null;
    }
}
