/*
 * Holds an empty StatusListener interface that declares no methods.
 */
package com.heyzap.sdk.ads;

public class AdStatusListeners {
    public interface StatusListener {
    }
}
