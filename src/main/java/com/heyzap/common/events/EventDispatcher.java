/*
 * Keeps every sent event in sentEvents and one delivery wrapper per listener: sendEvent appends
 * and fans out, while addListener registers a wrapper and replays the record through it. pipe
 * chains two dispatchers with an ordinary listener.
 */
package com.heyzap.common.events;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Sends events to its listeners. A listener added late still gets the events sent before it, in
 * order. A null executor delivers on the sender's thread.
 */
public class EventDispatcher<T> {
    public interface EventListener<T> {
        void onEvent(T event);
    }

    /**
     * Kept for the dispatcher's lifetime so that any later listener can replay the full history.
     */
    private final List<T> sentEvents = new CopyOnWriteArrayList<>();
    private final List<EventListener<T>> deliveries = new CopyOnWriteArrayList<>();

    public static <T> EventDispatcher<T> create() {
        return new EventDispatcher<>();
    }

    /**
     * Sends every event of from, those sent already included, on to to.
     */
    public static <T> void pipe(EventDispatcher<T> from, final EventDispatcher<T> to, Executor executor) {
        from.addListener(new EventListener<T>() {
            @Override
            public void onEvent(T event) {
                to.sendEvent(event);
            }
        }, executor);
    }

    /**
     * This method and addListener hold the same lock, so an event sent during a registration is
     * either replayed or delivered afterwards, never both and never neither.
     */
    public synchronized void sendEvent(T event) {
        sentEvents.add(event);
        for (EventListener<T> delivery : deliveries) {
            delivery.onEvent(event);
        }
    }

    public synchronized void addListener(final EventListener<T> listener, Executor executor) {
        // One sequential executor a listener keeps its events in the order they were sent.
        final Executor sequence = MoreExecutors.newSequentialExecutor(executor == null ? MoreExecutors.directExecutor() : executor);
        EventListener<T> delivery = new EventListener<T>() {
            @Override
            public void onEvent(final T event) {
                sequence.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(event);
                    }
                });
            }
        };
        deliveries.add(delivery);
        for (T event : sentEvents) {
            delivery.onEvent(event);
        }
    }
}
