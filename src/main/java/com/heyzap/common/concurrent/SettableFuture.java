/*
 * Exposes AbstractFuture's protected set and setException publicly; instances come only from
 * create, since the constructor is private.
 */
package com.heyzap.common.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * A future that is completed by whoever holds it.
 */
public final class SettableFuture<V> extends AbstractFuture<V> {
    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    private SettableFuture() {
    }

    @Override
    public boolean set(V value) {
        // Returns false, leaving the future unchanged, when it is already completed or cancelled.
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
