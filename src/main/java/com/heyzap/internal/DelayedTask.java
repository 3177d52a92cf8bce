/*
 * Schedules a Task on a ScheduledExecutorService once per start or retry, with each wait growing
 * by the Delay's factor; the constructor links the Task back so that retry can reach schedule.
 */
package com.heyzap.internal;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task on the executor after a delay. The task may call retry() to run again after the
 * next, longer delay.
 */
public class DelayedTask {
    public abstract static class Task implements Runnable {
        private DelayedTask delayedTask;

        public abstract void run();

        /**
         * Runs this same task again after the next delay.
         */
        public void retry() {
            // Throws a NullPointerException if the task was never passed to a DelayedTask
            // constructor; a task passed to two constructors retries through the last.
            delayedTask.schedule();
        }
    }

    /**
     * The first run waits initial; each retry waits the last wait times factor.
     */
    public static class Delay {
        private final double factor;
        private final long initialMs;

        public Delay(double factor, long initial, TimeUnit unit) {
            this.factor = factor;
            this.initialMs = unit.toMillis(initial);
        }
    }

    private final Task task;
    private final Delay delay;
    private final ScheduledExecutorService executor;
    private long nextWaitMs;

    public DelayedTask(Task task, Delay delay, ScheduledExecutorService executor) {
        this.task = task;
        this.delay = delay;
        this.executor = executor;
        this.nextWaitMs = delay.initialMs;
        task.delayedTask = this;
    }

    public void start() {
        schedule();
    }

    private synchronized void schedule() {
        executor.schedule(task, nextWaitMs, TimeUnit.MILLISECONDS);
        // The next wait is computed after scheduling and truncated to whole milliseconds: initial
        // 100 with factor 2 gives 100, 200, 400, and factor 1.5 from 3 gives 3, 4, 6.
        nextWaitMs = (long) (nextWaitMs * delay.factor);
    }
}
