/*
 * Tests the Promise helper under Robolectric, recording which AsyncPromise callbacks run into a
 * list. One test checks that a promise settles only once despite later resolve and reject calls.
 * The other checks that start(delay) resolves on the main looper after exactly that delay, unless
 * cancel comes first.
 */
package com.dortevia.sdk.utils.promises;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> runs = new ArrayList<>();

    private Promise<Object> recorded() {
        Promise<Object> promise = new Promise<>();
        promise.then(new AsyncPromise<Object>() {
            @Override
            public void onSuccess() {
                runs.add("success");
            }

            @Override
            public void complete() {
                runs.add("complete");
            }
        });
        return promise;
    }

    @Test
    public void settlesOnlyOnce() {
        Promise<Object> promise = recorded();
        // Only this first resolve counts: the reject and the second resolve add nothing, leaving
        // one success followed by one complete.
        promise.resolve();
        promise.reject();
        promise.resolve();

        assertEquals(asList("success", "complete"), runs);
    }

    @Test
    public void startResolvesAfterTheDelayUnlessCancelledFirst() {
        Promise<Object> cancelled = recorded();
        cancelled.start(800);
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(runs.isEmpty());

        recorded().start(800);
        // At 799 ms nothing has run yet. The next 1 ms reaches the 800 ms delay and fires both
        // callbacks in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertTrue(runs.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(asList("success", "complete"), runs);
    }
}
