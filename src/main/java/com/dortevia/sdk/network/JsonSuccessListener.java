package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.dortevia.sdk.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

/**
 * Volley response listener that logs the request time and passes the response on to the callback.
 */
class JsonSuccessListener implements Response.Listener<JSONObject> {
	final Date requestDate;
	final JsonCallback callback;
	final NetworkManager manager;

	JsonSuccessListener(NetworkManager manager, Date date, JsonCallback callback) {
		this.manager = manager;
		this.requestDate = date;
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		Logger.debugTimed(AesStringCipher.decrypt(""), requestDate);
		callback.onSuccess(jsonObject);
	}
}
