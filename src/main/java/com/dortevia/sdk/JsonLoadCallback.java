/*
 * Adapts a ResultCallback to a JsonCallback: an error is passed on unchanged, a null result
 * becomes (null, null), and any other result is cast to JSONObject.
 */
package com.dortevia.sdk;

import org.json.JSONObject;

class JsonLoadCallback implements ResultCallback {
    final JsonCallback listener;
    final CacheManager manager;

    JsonLoadCallback(CacheManager manager, JsonCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, Exception e) {
        if (e != null) listener.onResult(null, e);
        else if (result == null) listener.onResult(null, null);
        else {
            try {
                // A result that is not a JSONObject throws ClassCastException, which the listener
                // then receives as the error.
                listener.onResult((JSONObject) result, null);
            } catch (Exception e1) {
                listener.onResult(null, e1);
            }
        }
    }
}
