/*
 * Volley success listener that logs a timed debug message, passing the Date given at construction
 * to Logger.debugTimed, then passes the JSON response to the JsonCallback.
 */
package com.dortevia.sdk.network;

import java.util.Date;

import org.json.JSONObject;

import com.dortevia.sdk.utils.Logger;

class TimedJsonSuccessListener implements com.android.volley.Response.Listener<JSONObject> {

    final NetworkManager owner;
    final Date date;
    final JsonCallback listener;

    TimedJsonSuccessListener(NetworkManager owner, Date date, JsonCallback callback) {
        this.owner = owner;
        this.date = date;
        listener = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.debugTimed(StringCipher.decrypt(""),
                date);
        listener.onSuccess(response);
    }
}
