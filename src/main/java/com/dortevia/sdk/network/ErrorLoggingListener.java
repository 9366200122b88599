package com.dortevia.sdk.network;

import com.android.volley.aa;

import com.dortevia.sdk.utils.Logger;

class ErrorLoggingListener implements com.android.volley.u {

    final NetworkManager owner;
    final JsonCallback callback;

    ErrorLoggingListener(NetworkManager owner, JsonCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void a(aa error) {
        Logger.error(StringDecoder.decode(""),
                error);
        callback.onFailure(error);
    }
}
