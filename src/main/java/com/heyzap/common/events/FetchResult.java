/*
 * Outcome of a fetch: the public constructor gives success with a null error, and since the
 * two-argument constructor is private, DEFAULT_RESULT is the only failure.
 */
package com.heyzap.common.events;

public class FetchResult {
    /**
     * The failure that stands in for a fetch whose future failed.
     */
    public static final FetchResult DEFAULT_RESULT = new FetchResult(false, "fetch failed");

    public final boolean success;
    public final String error;

    public FetchResult() {
        this(true, null);
    }

    private FetchResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }
}
