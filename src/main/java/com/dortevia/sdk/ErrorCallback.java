package com.dortevia.sdk;

/**
 * Told when a cache action has finished, with the error if it failed.
 */
public interface ErrorCallback {
    /**
     * e is null on success, which is how CacheWriteTask reports it.
     */
    void onComplete(Exception e);
}
