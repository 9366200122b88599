/*
 * Adapts Volley errors to a ResultCallback: each error is logged together with the VolleyError,
 * then passed unchanged to the callback's onFailure.
 */
package com.dortevia.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevia.sdk.utils.Logger;

/** Simple error listener callback utility */
class ErrorListener implements Response.ErrorListener {
	final ResultCallback callback;
	final NetworkManager manager;

	ErrorListener(NetworkManager manager, ResultCallback errorCallback) {
		this.manager = manager;
		this.callback = errorCallback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error(StringCipher.decrypt(""), error);
		callback.onFailure(error);
	}
}
