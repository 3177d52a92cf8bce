/*
 * Shared constants: the default request tag and two separate enums, AdUnit and AdType, with the
 * same four names.
 */
package com.heyzap.internal;

public class Constants {
    /**
     * The request tag that a request made without one reads as.
     */
    public static final String RENEW_TAG = "default";

    public enum AdUnit {
        INTERSTITIAL, INCENTIVIZED, VIDEO, BANNER
    }

    public enum AdType {
        INTERSTITIAL, INCENTIVIZED, VIDEO, BANNER
    }
}
