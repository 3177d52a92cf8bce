/*
 * Receives named events as plain strings; NetworkAdapter implements it by logging them.
 */
package com.heyzap.ads.network;

/**
 * What an SDK's callbacks tell their adapter.
 */
public interface AdapterListener {
    void reportEvent(String event);
}
