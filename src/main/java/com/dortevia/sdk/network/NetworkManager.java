/*
 * Builds the SDK's HTTP requests and adds them to one Volley queue backed by an OkHttp stack. The
 * URL parts baseUrl, endpoint and basePath are shared state that setEnvironment swaps, and each
 * send method reads them when it builds its URL, so a switch only affects requests built
 * afterwards. No send method queues anything until ConfigManager reports that it is initialized.
 * Results come back later through listener objects that wrap the caller's callback.
 */
package com.dortevia.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.OkHttpStack;
import com.dortevia.sdk.utils.DorteviaUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class NetworkManager {

	private RequestQueue requestQueue;
	private String endpoint = StringCipher.decrypt(""),
			basePath = StringCipher.decrypt(""),
			baseUrl = StringCipher.decrypt("");
	/**
	 * Starts as DEFAULT, so calling setEnvironment(DEFAULT) on a fresh instance returns early and
	 * keeps the URL parts set by the field initializers.
	 */
	private RequestType environment = RequestType.DEFAULT;

	public NetworkManager(final Context context) {
		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
	}

	public void setEnvironment(RequestType environment) {
		if (environment == this.environment) {
			return;
		}
		this.environment = environment;
		// Each case reassigns all three URL parts and logs once. Any value not listed here takes
		// the default branch.
		switch (environment) {
			case SECONDARY: {
				basePath = StringCipher.decrypt("");
				endpoint = StringCipher.decrypt("");
				baseUrl = StringCipher.decrypt("");
				Logger.debug(StringCipher.decrypt(""));
			}
			break;
			case ALTERNATE: {
				basePath = StringCipher.decrypt("");
				endpoint = StringCipher.decrypt("");
				baseUrl = StringCipher.decrypt("");
				Logger.debug(StringCipher.decrypt(""));
			}
			break;
			case ALTERNATE_PATH: {
				basePath = StringCipher.decrypt("");
				endpoint = StringCipher.decrypt("");
				baseUrl = StringCipher.decrypt("");
				Logger.debug(StringCipher.decrypt(""));
			}
			break;
			default: {
				basePath = StringCipher.decrypt("");
				endpoint = StringCipher.decrypt("");
				baseUrl = StringCipher.decrypt("");
				Logger.debug(StringCipher.decrypt(""));
			}
			break;
		}
	}

	/**
	 * Sends the event data map as URL query parameters
	 *
	 * @param eventData event data map containing original event along with any custom data
	 * @param callback  JSON response handler to pass results back
	 */
	public void postEvents(Map<String, Object> eventData, final ResultCallback callback) {
		//if we are not initialized then do not make a request
		if (!ConfigManager.getInstance().isInitialized()) {
			return;
		}
		// The URL is assembled in this order: base URL, endpoint, a fixed suffix, device info from
		// the data store, then each eventData entry as a query parameter.
		StringBuilder tempUrl = new StringBuilder(baseUrl + endpoint + AesStringCipher.decrypt(""));
		ConfigManager.getInstance().getDataStore().appendDeviceInfo(tempUrl);
		DorteviaUtils.appendQueryParams(eventData, tempUrl);
		// Taken before queueing, so the success listener can log the time from here until the
		// response arrives.
		final Date requestStarted = new Date();
		Logger.debug(AesStringCipher.decrypt("") + tempUrl.toString().replaceAll(AesStringCipher.decrypt(""), AesStringCipher.decrypt("")));
		// Sent as a GET with a null body, so all event data travels in the URL. The final URL gets
		// the same replaceAll substitution as the logged one.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				tempUrl.toString().replaceAll(AesStringCipher.decrypt(""), AesStringCipher.decrypt("")), null, new SuccessListener(this, requestStarted, callback),
				new ErrorListener(this, callback));
		request.setTag(AesStringCipher.decrypt(""));
		requestQueue.add(request);
	}

	/**
	 * Unlike postEvents, the JSONObject goes in the POST body and only device info is appended to
	 * the URL. The JsonCallback receives the raw response instead of parsed experiment data.
	 */
	public void postJson(JSONObject eventData, final JsonCallback callback) {
		//if we are not initialized then do not make a request
		if (!ConfigManager.getInstance().isInitialized()) {
			return;
		}
		StringBuilder tempUrl = new StringBuilder(baseUrl + endpoint + StringCipher.decrypt(""));
		ConfigManager.getInstance().getDataStore().appendDeviceInfo(tempUrl);
		final Date requestStarted = new Date();

		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST,
				tempUrl.toString().replaceAll(StringCipher.decrypt(""), StringCipher.decrypt("")), eventData, new JsonSuccessListener(this, requestStarted, callback),
				new JsonErrorListener(this, callback));
		request.setTag(StringCipher.decrypt(""));
		requestQueue.add(request);
	}

	/**
	 * Posts the event data as a JSON post body
	 *
	 * @param eventData event data map containing original event along with any custom data
	 * @param callback  JSON response handler to pass results back
	 */
	public void postData(JSONObject eventData, final JsonCallback callback) {
		// Unlike postJson, this adds no device info to the URL and uses different success and
		// error listener classes.
		if (!ConfigManager.getInstance().isInitialized()) {
			return;
		}
		StringBuilder tempUrl = new StringBuilder(baseUrl + endpoint + StringCipher.decrypt(""));

		final Date requestStarted = new Date();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, tempUrl.toString().replaceAll(StringCipher.decrypt(""), StringCipher.decrypt("")), eventData,
				new TimedJsonSuccessListener(this, requestStarted, callback),
				new ErrorLoggingListener(this, callback));
		request.setTag(StringCipher.decrypt(""));
		requestQueue.add(request);
	}

	/**
	 * Built from baseUrl and basePath rather than endpoint. Only ALTERNATE_PATH gets a different
	 * suffix; every other environment shares the same suffix.
	 */
	public String getUrl() {
		String url = baseUrl + basePath;

		if (environment != RequestType.ALTERNATE_PATH) {
			url += StringCipher.decrypt("");
		} else {
			url += StringCipher.decrypt("");
		}
		return url;
	}
}
