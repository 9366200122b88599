package com.dortevia.sdk;

import org.json.JSONObject;

import com.dortevia.sdk.datatypes.ExperimentData;

class ConfigLoadCallback implements ResultCallback {

    final ConfigCallback listener;
    final com.dortevia.sdk.CacheManager manager;

    ConfigLoadCallback(com.dortevia.sdk.CacheManager manager, ConfigCallback listener) {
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

        ExperimentData data;
        try {
            data = new ExperimentData((JSONObject) result);
            listener.onResult(data, null);
        } catch (Exception e1) {
            listener.onResult(null, e1);
        }
    }
}
