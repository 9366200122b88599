/*
 * Handles Volley errors for requests that report raw JSON: each error is logged, then the same
 * VolleyError is passed to the JsonCallback's onFailure.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

class JsonErrorListener implements Response.ErrorListener {
	final JsonCallback callback;
	final NetworkManager manager;

	JsonErrorListener(NetworkManager manager, JsonCallback errorCallback) {
		this.manager = manager;
		this.callback = errorCallback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error(StringCipher.decrypt(""), error);
		callback.onFailure(error);
	}
}
