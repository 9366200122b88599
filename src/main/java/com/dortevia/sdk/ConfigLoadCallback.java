/*
 * Turns the raw JSON object from CacheManager.loadConfig's read into ExperimentData for a
 * ConfigCallback. Errors pass through unchanged, and a null result, which readCacheFile also sends
 * for missing or unreadable files, becomes a null config with no error.
 */
package com.dortevia.sdk;

import org.json.JSONObject;

import com.dortevia.sdk.datatypes.ExperimentData;

class ConfigLoadCallback implements ResultCallback {

    final ConfigCallback listener;
    final CacheManager manager;

    ConfigLoadCallback(CacheManager manager, ConfigCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, Exception e) {
        if (e != null) {
            listener.onResult(null, e);
            return;
        }

        if (result == null) {
            listener.onResult(null, null);
            return;
        }

        // A wrong result type and a failing ExperimentData constructor both land in the catch and
        // reach the listener as the error.
        try {
            listener.onResult(new ExperimentData((JSONObject) result), null);
        } catch (Exception e1) {
            listener.onResult(null, e1);
        }
    }
}
