package com.dortevia.sdk;

import org.json.JSONObject;

/**
 * Receives a cached JSON object, or the error.
 */
public interface JsonCallback {
    /**
     * JsonLoadCallback passes both as null when nothing was cached.
     */
    void onResult(JSONObject object, Exception e);
}
