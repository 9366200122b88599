/*
 * Wraps each task queued by EventThread.nextTick so that, however the task ends, the pending count
 * drops under the EventThread.class lock. The last task to finish shuts the executor down and
 * clears the shared fields, so the next nextTick starts a fresh executor.
 */
package com.github.nkzawa.thread;

final class CountingRunnable implements Runnable {

    final Runnable runnable;

    CountingRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            synchronized (EventThread.class) {
                EventThread.pendingCount--;
                if (EventThread.pendingCount == 0) {
                    EventThread.executor.shutdown();
                    EventThread.executor = null;
                    EventThread.runnerThread = null;
                }
            }
        }
    }

}
