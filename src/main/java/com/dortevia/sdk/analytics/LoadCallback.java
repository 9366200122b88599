/*
 * Receives the payload read by loadCache and passes it to restore, so it sits beneath newer data;
 * errors are only logged and a null result is ignored.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.StringDecoder;
import com.dortevia.sdk.JsonCallback;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class LoadCallback implements JsonCallback{

    final AnalyticsUploader owner;

    LoadCallback(AnalyticsUploader owner){
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject returnObject, Exception ex) {
        if (ex != null) {
            Logger.warn(StringDecoder.decrypt(""), ex);
        } else if (returnObject != null) {
            owner.restore(returnObject);
        }
    }
}
