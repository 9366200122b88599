/*
 * Runs tasks one at a time on a single event thread that exists only while work is pending. exec
 * runs a task inline when called on that thread. Otherwise it hands the task to nextTick, which
 * counts it, creates a single-thread executor if none exists, and submits it wrapped in a
 * CountingRunnable that lowers the count when done.
 */
package com.github.nkzawa.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventThread extends Thread {
    EventThread(Runnable runnable) {
        super(runnable);
    }

    /**
     * runnerThread is null whenever no executor exists, so this returns false then.
     */
    public static boolean isCurrent() {
        return currentThread() == runnerThread;
    }

    public static void exec(Runnable runnable) {
        if (isCurrent()) {
            runnable.run();
        } else {
            nextTick(runnable);
        }
    }

    public static void nextTick(Runnable runnable) {
        ExecutorService activeExecutor;

        // Executor creation and pendingCount increment are protected by the same
        // EventThread.class lock.
        synchronized (EventThread.class) {
            pendingCount++;
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(threadFactory);
            }
            activeExecutor = executor;
        }

        // This call runs outside the lock. The count already includes this task, so no finishing
        // task can bring it to zero and shut activeExecutor down before this execute call.
        activeExecutor.execute(new CountingRunnable(runnable));
    }

    private static final ThreadFactory threadFactory = new EventThreadFactory();
    static EventThread runnerThread;
    static ExecutorService executor;
    // All fields below are protected the EventThread.class lock
    static int pendingCount = 0;
}
