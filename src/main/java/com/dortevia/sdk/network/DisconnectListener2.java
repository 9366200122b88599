package com.dortevia.sdk.network;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.OverlayManager;

class DisconnectListener2 implements com.github.nkzawa.emitter.Emitter.Listener {

	final SocketClient outer;

	DisconnectListener2(SocketClient parent) {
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
