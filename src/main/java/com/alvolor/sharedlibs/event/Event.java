package com.alvolor.sharedlibs.event;

/**
 * Something that happened, sent through EagerEventDispatcher. The id (a string resource id) names
 * the kind of event; source is who sent it and data what it carries (both null when not given).
 */
public abstract class Event<S, D> {

    public final S source;
    public final D data;

    public Event() {
        this(null, null);
    }

    public Event(S source, D data) {
        this.source = source;
        this.data = data;
    }

    public abstract int getId();
}
