/*
 * Plain JUnit tests, run without Robolectric, of EventDispatcher with a null executor, of the
 * Futures helpers on pending and failed futures, and of DelayedTask's growing retry waits.
 */
package com.heyzap.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFuture;
import com.heyzap.common.concurrent.Futures;
import com.heyzap.common.concurrent.SettableFuture;
import com.heyzap.common.events.EventDispatcher;
import com.heyzap.internal.DelayedTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The rules that requests and adapters rest on: event delivery, futures and delayed retries.
 */
public class ConcurrencyRulesTest {
    @Test
    public void dispatcherWithoutExecutorDeliversOnTheSendersThreadInOrder() {
        EventDispatcher<String> dispatcher = EventDispatcher.create();
        final List<String> seen = new ArrayList<>();
        final Thread sender = Thread.currentThread();
        // Sent before the listener exists, so it arrives only through replay inside addListener.
        dispatcher.sendEvent("first");
        dispatcher.addListener(new EventDispatcher.EventListener<String>() {
            @Override
            public void onEvent(String event) {
                // A delivery on any other thread would record elsewhere and break the expected
                // list.
                seen.add(Thread.currentThread() == sender ? event : "elsewhere");
            }
        }, null);
        dispatcher.sendEvent("second");
        assertEquals(Arrays.asList("first", "second"), seen);
    }

    @Test
    public void futuresFallBackForwardFailuresAndWaitForAll() {
        SettableFuture<String> pending = SettableFuture.create();
        SettableFuture<String> failed = SettableFuture.create();
        failed.setException(new IllegalStateException());
        assertEquals("fallback", Futures.getOrDefault(pending, "fallback"));
        assertEquals("fallback", Futures.getOrDefault(failed, "fallback"));

        SettableFuture<String> to = SettableFuture.create();
        // failed is already done, so with a null executor, to fails inside this call, with the
        // same cause.
        Futures.forward(failed, to, null);
        assertTrue(to.isDone());
        assertEquals("fallback", Futures.getOrDefault(to, "fallback"));

        ListenableFuture<Void> all = Futures.allOf(Arrays.asList(failed, pending), null);
        // failed being done is not enough: all waits for pending, then completes inside
        // pending.set through the direct executor.
        assertFalse(all.isDone());
        pending.set("done");
        assertTrue(all.isDone());
        assertEquals("done", Futures.getOrDefault(pending, "fallback"));
    }

    @Test
    public void retryRunsTheTaskAgainAfterALongerDelay() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        final List<Long> runs = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(3);
        final long start = System.nanoTime();
        new DelayedTask(new DelayedTask.Task() {
            @Override
            public void run() {
                runs.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
                done.countDown();
                // The third run skips retry, so the latch reaches zero and nothing more is
                // scheduled.
                if (runs.size() < 3) {
                    retry();
                }
            }
        }, new DelayedTask.Delay(2.0D, 100L, TimeUnit.MILLISECONDS), executor).start();
        // Times are measured from start, so the waits add up to 100, 300 and 700 ms; only lower
        // bounds are checked, since scheduling may run late. The latch also makes the executor
        // thread's additions to runs visible here.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // 100 ms, then 200 ms, then 400 ms
        assertTrue(runs.toString(), runs.get(0) >= 100 && runs.get(1) >= 300 && runs.get(2) >= 700);
        executor.shutdown();
    }
}
