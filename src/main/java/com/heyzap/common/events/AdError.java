/*
 * Wraps an event name that toString returns; with no equals override, instances compare by
 * identity, so the tests compare names instead.
 */
package com.heyzap.common.events;

/**
 * An event by name. Every outcome of a show travels as one, not failures alone.
 */
public class AdError {
    public static final AdError SHOW_FAILED = new AdError("show_failed");

    private final String event;

    public AdError(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return event;
    }
}
