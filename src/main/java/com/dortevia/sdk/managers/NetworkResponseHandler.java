/*
 * Receives the result of a config fetch for ConfigManager. On success it stores the new
 * ExperimentData, re-evaluates debug mode, flushes queued experiments, opens the socket in debug
 * mode and resolves the optional promise; on failure it logs and rejects.
 */
package com.dortevia.sdk.managers;

import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.network.ResultCallback;
import com.dortevia.sdk.network.SocketClient;
import com.dortevia.sdk.utils.Logger;
import com.dortevia.sdk.utils.promises.Promise;

class NetworkResponseHandler implements ResultCallback {

	final ConfigManager owner;
	
	final Promise callback;
	
	NetworkResponseHandler(final ConfigManager owner, final Promise callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onSuccess(ExperimentData c) {

		Logger.debug(StringCipher.decrypt(""));

		// Set first so the calls below run after the new config is in place.
		owner.experimentConfig = c;

		owner.updateDebugMode(false, c);
		
		owner.flushPendingExperiments();

		// Only connect to the socket in debug mode.
		if (owner.debugMode) {
			SocketClient.getInstance().connect();
		}

		// callback may be null; the state above is updated either way.
		if (callback != null) {
			callback.resolve();
		}
	}

	@Override
	public void onFailure(Exception e) {
		Logger.error(StringCipher.decrypt(""), e);
		if (callback != null) {
			callback.reject();
		}
	}
}
