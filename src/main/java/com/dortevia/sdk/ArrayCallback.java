package com.dortevia.sdk;

import org.json.JSONArray;

/**
 * Receives a cached JSON array, or the error.
 */
public interface ArrayCallback {
    /**
     * EventLoadCallback checks e first, and treats a null or empty array as nothing to load.
     */
    void onResult(JSONArray array, Exception e);
}
