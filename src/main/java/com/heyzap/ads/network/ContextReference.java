/*
 * Wraps one Activity, fixed at construction, which NetworkAdapter.start stores and
 * getContextReference hands back.
 */
package com.heyzap.ads.network;

import android.app.Activity;

/**
 * Holds the host's activity for the adapters.
 */
public class ContextReference {
    private final Activity activity;

    public ContextReference(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
