/*
 * Handles the result of one analytics post: on success a non-empty response replaces the
 * experiment metadata, and on failure the snapshot taken before sending returns to the uploader.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.StringDecoder;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class SendCallback implements JsonCallback{

    final JSONObject pendingData;
    final AnalyticsUploader owner;

    SendCallback(AnalyticsUploader owner, JSONObject pendingData){
        this.owner = owner;
        this.pendingData = pendingData;
    }

    @Override
    public void onSuccess(JSONObject returnObject) {
        Logger.debug(StringDecoder.decrypt(""));
        // A null or empty response leaves the stored metadata unchanged.
        if (returnObject != null && returnObject.length() > 0)
            ConfigManager.getInstance().getExperimentConfig().setMetadata(returnObject);
    }

    @Override
    public void onFailure(Exception ex) {
        Logger.warn(StringDecoder.decrypt(""), ex);
        // restore lays anything added since the send over this snapshot, so the failed batch goes
        // out with the next flush.
        owner.restore(pendingData);
    }
}
