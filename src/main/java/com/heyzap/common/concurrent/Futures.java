/*
 * Wraps Guava futures: forward copies an outcome into a SettableFuture, getOrDefault reads a
 * finished value without waiting, and allOf waits for a group.
 */
package com.heyzap.common.concurrent;

import com.google.common.util.concurrent.Callables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A null executor runs the work directly, on the thread that completes the future.
 */
public class Futures {
    /**
     * When from completes, to gets its value or its failure.
     */
    public static <V> void forward(final ListenableFuture<? extends V> from, final SettableFuture<V> to, Executor executor) {
        // If from is already done, addListener runs the listener at once, so with a null executor,
        // to is completed before forward returns.
        from.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // getDone cannot block here, since the listener runs only after from is done;
                    // set returns false and drops the value if to is already complete.
                    to.set(com.google.common.util.concurrent.Futures.getDone(from));
                } catch (ExecutionException e) {
                    // The cause is unwrapped, so to fails with the same exception as from, not
                    // with an ExecutionException.
                    to.setException(e.getCause());
                } catch (CancellationException e) {
                    to.cancel(false);
                }
            }
        }, orDirect(executor));
    }

    /**
     * The value of a future that completed normally, else the fallback. Never blocks.
     */
    public static <V> V getOrDefault(Future<? extends V> future, V fallback) {
        if (future.isDone()) {
            try {
                // A future completed with null returns null here, not the fallback.
                return com.google.common.util.concurrent.Futures.getDone(future);
            } catch (Exception e) {
                // failed or cancelled
            }
        }
        return fallback;
    }

    /**
     * Done once every given future is done, whatever their outcome.
     */
    public static ListenableFuture<Void> allOf(Iterable<? extends ListenableFuture<?>> futures, Executor executor) {
        return com.google.common.util.concurrent.Futures.whenAllComplete(futures)
                .call(Callables.<Void>returning(null), orDirect(executor));
    }

    private static Executor orDirect(Executor executor) {
        return executor == null ? MoreExecutors.directExecutor() : executor;
    }
}
