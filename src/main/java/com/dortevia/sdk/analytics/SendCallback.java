package com.dortevia.sdk.analytics;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.network.NetworkCallback;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class SendCallback implements NetworkCallback{

    final JSONObject pendingData;
    final AnalyticsUploader owner;

    SendCallback(AnalyticsUploader owner, JSONObject pendingData){
        this.owner = owner;
        this.pendingData = pendingData;
    }

    @Override
    public void onSuccess(JSONObject returnObject) {
        Logger.debug(StringDecoder.decode(""));
        if (returnObject != null && returnObject.length() > 0)
            ConfigManager.getInstance().getExperimentData().update(returnObject);
    }

    @Override
    public void onFailure(Exception ex) {
        Logger.warn(StringDecoder.decode(""), ex);
        owner.data = pendingData;
        owner.scheduleFlush();
    }
}
