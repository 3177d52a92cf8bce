/*
 * Holds an empty FetchListener interface that declares no methods.
 */
package com.heyzap.sdk.ads;

public class AdListeners {
    public interface FetchListener {
    }
}
