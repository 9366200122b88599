/*
 * Adapts the untyped result of CacheManager.readCacheFile for an ArrayCallback by passing errors
 * straight through and casting any non-null result to JSONArray.
 */
package com.dortevia.sdk;

import org.json.JSONArray;

class ArrayLoadCallback implements ResultCallback {
    final ArrayCallback listener;
    final CacheManager manager;

    ArrayLoadCallback(CacheManager manager, ArrayCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, Exception e) {
        if (e != null) listener.onResult(null, e);
        else if (result == null) listener.onResult(null, null);
        else {
            // A result that is not a JSONArray throws ClassCastException here, and the listener
            // receives it as the error.
            try {
                listener.onResult((JSONArray) result, null);
            } catch (Exception e1) {
                listener.onResult(null, e1);
            }
        }
    }
}
