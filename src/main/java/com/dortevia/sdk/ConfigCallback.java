package com.dortevia.sdk;

import com.dortevia.sdk.datatypes.ExperimentData;

/**
 * Receives the cached experiment configuration, or the error.
 */
public interface ConfigCallback {
    /**
     * Called with a non-null e when the cache can't be read, as after a reset.
     */
    void onResult(ExperimentData data, Exception e);
}
