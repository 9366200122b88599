/*
 * Handles a successful response for a ResultCallback. It logs the time since the request started,
 * parses the JSON into ExperimentData, gives that to the callback, and only then caches the raw
 * response.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

/**
 * Volley response listener that logs the request time, parses the response into experiment data and caches the response.
 */
class SuccessListener implements Response.Listener<JSONObject> {
	final Date requestDate;
	final ResultCallback callback;
	final NetworkManager manager;

	SuccessListener(NetworkManager manager, Date date, ResultCallback callback) {
		this.manager = manager;
		this.requestDate = date;
		this.callback = callback;
	}

	@Override
	public void onResponse(final JSONObject jsonObject) {
		Logger.debugTimed(AesStringCipher.decrypt(""), requestDate);
		ExperimentData data = null;
		try {
			data = new ExperimentData(jsonObject);
			callback.onSuccess(data);
			CacheManager.getInstance().saveJsonObject(jsonObject);
		} catch (Exception e) {
			Logger.error(AesStringCipher.decrypt(""), e);
			// onFailure is called only if parsing threw. If the callback or the cache threw after
			// data was built, the error is only logged, so the callback never gets both onSuccess
			// and onFailure.
			if (data == null) callback.onFailure(e);

		}
	}
}
