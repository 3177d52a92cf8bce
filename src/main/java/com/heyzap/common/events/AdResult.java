/*
 * Bundles two replaying dispatchers and two pending readiness futures; because the dispatchers
 * replay, events sent before anyone listens still reach later listeners.
 */
package com.heyzap.common.events;

import com.heyzap.common.concurrent.SettableFuture;

/**
 * What a network sends about one ad: its events, its availability and its readiness.
 */
public class AdResult {
    public final EventDispatcher<AdError> events = EventDispatcher.create();
    public final EventDispatcher<Boolean> availabilityEvents = EventDispatcher.create();
    public final SettableFuture<Boolean> interstitialReady = SettableFuture.create();
    public final SettableFuture<Boolean> incentivizedReady = SettableFuture.create();
}
