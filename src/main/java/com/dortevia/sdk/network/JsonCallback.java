/*
 * Callback that receives either the parsed JSON response or the exception that ended the request.
 */
package com.dortevia.sdk.network;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(JSONObject responseJSON);

    void onFailure(Exception error);
}
