/*
 * Writes debug lines to Android's log under one fixed tag.
 */
package com.heyzap.internal;

import android.util.Log;

public class Logger {
    private static final String TAG = "AdMediation";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
