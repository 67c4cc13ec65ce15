package com.cynovik;

import java.util.concurrent.TimeUnit;

/**
 * An amount of time in a unit, e.g. 45 seconds.
 */
public class KoreTimeUnit {

    private final long amount;
    private final TimeUnit unit;

    public KoreTimeUnit(long amount, TimeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public KoreTimeUnit(KoreTimeUnit other) {
        this(other.amount, other.unit);
    }

    public long toMillis() {
        return unit.toMillis(amount);
    }
}
