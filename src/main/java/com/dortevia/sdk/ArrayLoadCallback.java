package com.dortevia.sdk;

import org.json.JSONArray;

class ArrayLoadCallback implements ResultCallback {
    final ArrayCallback listener;
    final com.dortevia.sdk.CacheManager manager;

    ArrayLoadCallback(com.dortevia.sdk.CacheManager manager, ArrayCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result, Exception e) {
        if (e != null) listener.onResult(null, e);
        else if (result == null) listener.onResult(null, null);
        else {
            try {
                JSONArray res = (JSONArray) result;
                listener.onResult(res, null);
            } catch (Exception e1) {
                listener.onResult(null, e1);
            }
        }
    }
}
