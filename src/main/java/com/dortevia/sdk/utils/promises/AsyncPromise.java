package com.dortevia.sdk.utils.promises;

/**
 * A task that runs once its {@link Promise} settles: {@link #onSuccess()} when it
 * resolves, then {@link #complete()} whether it resolved or was rejected.
 */
public class AsyncPromise<T> {

    /**
     * Both hooks do nothing by default; override only the ones needed.
     */
    public void onSuccess() {
    }

    public void complete() {
    }
}
