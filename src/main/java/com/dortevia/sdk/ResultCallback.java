package com.dortevia.sdk;

/**
 * Receives what was read from the cache, or the error.
 */
public interface ResultCallback {
    /**
     * JsonLoadCallback reads a null result with no error as nothing cached.
     */
    void onResult(Object result, Exception e);
}
