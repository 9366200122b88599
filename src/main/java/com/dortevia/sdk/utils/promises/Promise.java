package com.dortevia.sdk.utils.promises;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settles once, by {@link #resolve()}, {@link #reject()} or the end of the delay given to
 * {@link #start(long)} unless {@link #cancel()} comes first, and then runs the tasks handed
 * to {@link #then(AsyncPromise)}.
 */
public class Promise<T> {

    private final List<AsyncPromise<?>> tasks = new ArrayList<>();
    /**
     * Timeouts run on the main looper, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            resolve();
        }
    };
    /**
     * Guarded by this. It is set once, so later resolves, rejects and timeouts run nothing.
     */
    private boolean settled = false;

    /**
     * A task added after the promise has settled never runs.
     */
    public Promise<T> then(AsyncPromise<?> task) {
        synchronized (this) {
            tasks.add(task);
        }
        return this;
    }

    /**
     * Resolves the promise on the main thread after the delay, unless it is cancelled first.
     */
    public void start(long delayMillis) {
        handler.postDelayed(timeout, delayMillis);
    }

    public void cancel() {
        // Only stops the timeout; resolve or reject can still settle the promise.
        handler.removeCallbacks(timeout);
    }

    public void resolve() {
        for (AsyncPromise<?> task : settle()) {
            task.onSuccess();
            task.complete();
        }
    }

    public void reject() {
        for (AsyncPromise<?> task : settle()) {
            task.complete();
        }
    }

    // Marks the promise settled and returns the tasks to run: none if it had settled already.
    private synchronized List<AsyncPromise<?>> settle() {
        if (settled) {
            return new ArrayList<>();
        }
        settled = true;
        // Returns a copy, so the tasks run outside the lock and later then calls can't change the
        // list.
        return new ArrayList<>(tasks);
    }
}
