/*
 * Socket event handler that, when fired, hides the overlay, clears the current session, cancels
 * any pending overlay show and drops pending experiments, ignoring its arguments.
 */
package com.dortevia.sdk.network;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.OverlayManager;

class SessionResetListener implements com.github.nkzawa.emitter.Emitter.Listener {

	final SocketClient outer;

	SessionResetListener(SocketClient parent) {
		outer = parent;
	}

	@Override
	public void call(Object... args) {
		OverlayManager.getInstance().hide();
		ConfigManager.getInstance().setCurrentSession(null, null);
		OverlayManager.getInstance().setPendingShow(false);
		ConfigManager.getInstance().clearPendingExperiments();
	}
}
