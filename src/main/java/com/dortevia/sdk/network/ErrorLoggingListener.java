/*
 * Volley error listener that logs the failure through Logger with text from StringCipher.decrypt,
 * then passes the same VolleyError to the JsonCallback.
 */
package com.dortevia.sdk.network;

import com.android.volley.VolleyError;

import com.dortevia.sdk.utils.Logger;

class ErrorLoggingListener implements com.android.volley.Response.ErrorListener {

    final NetworkManager owner;
    final JsonCallback callback;

    ErrorLoggingListener(NetworkManager owner, JsonCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error(StringCipher.decrypt(""),
                error);
        callback.onFailure(error);
    }
}
