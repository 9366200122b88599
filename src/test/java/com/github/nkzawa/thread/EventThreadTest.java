/*
 * Checks EventThread's ordering. Fifty tasks queued from the test thread must each run on one and
 * the same thread in the order they were submitted. A task that calls exec while on the event
 * thread must have its nested task run before it continues.
 */
package com.github.nkzawa.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventThreadTest {

    @Test
    public void everyTaskRunsOnOneThreadInOrder() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
        // Confirms that the EventThread under test is loaded from a class directory rather than
        // from a jar.
        assertTrue(EventThread.class.getResource("EventThread.class").getProtocol().equals("file"));
        final CountDownLatch queued = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(50);
        for (int i = 0; i < 50; i++) {
            final int n = i;
            EventThread.exec(() -> {
                // The thread lives while tasks are pending: hold the first until all are queued.
                awaitQuietly(queued);
                threads.add(Thread.currentThread());
                if (EventThread.isCurrent()) {
                    // exec on the event thread runs at once, ahead of what is queued.
                    EventThread.exec(() -> order.add(-n));
                }
                order.add(n);
                done.countDown();
            });
        }
        queued.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(EventThread.isCurrent());

        // Each task n first records its nested -n and then n. Task 0 therefore adds 0 twice, and
        // the full list runs 0, 0, -1, 1, -2, 2 and so on.
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            expected.add(-i);
            expected.add(i);
        }
        assertEquals(expected, order);
        // A single thread holds because the first task blocks until all 50 tasks are queued.
        assertEquals(1, threads.size());
    }

    /**
     * The await result is ignored, so a timeout simply lets the task go on. An interrupt restores
     * the thread's flag instead of throwing.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
