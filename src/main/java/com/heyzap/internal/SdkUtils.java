/*
 * Runtime checks: whether a class can be loaded by name, and whether a timeout has run out.
 */
package com.heyzap.internal;

public class SdkUtils {
    public static Boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * True once timeoutMs have passed since startMillis.
     */
    public static Boolean isExpired(long startMillis, long timeoutMs) {
        // The comparison uses >=, so a timeout of 0 counts as expired at once.
        return System.currentTimeMillis() - startMillis >= timeoutMs;
    }
}
