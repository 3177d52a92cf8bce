/*
 * Serializes tasks per string key: tasks of one key run one at a time, in enqueue order, while
 * tasks of different keys may overlap.
 */
package com.heyzap.ads.network;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs the tasks of one key in order, on the executor.
 */
public class FetchQueue {
    private final Map<String, Executor> queues = new HashMap<>();

    public synchronized void enqueue(String key, Runnable task, Executor executor) {
        Executor queue = queues.get(key);
        if (queue == null) {
            // The executor given on a key's first enqueue is kept for that key, and later executor
            // arguments are ignored.
            queue = MoreExecutors.newSequentialExecutor(executor);
            queues.put(key, queue);
        }
        queue.execute(task);
    }
}
