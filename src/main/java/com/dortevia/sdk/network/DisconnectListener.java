package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.utils.Logger;

class DisconnectListener implements Emitter.Listener {

    final SocketClient owner;

    DisconnectListener(SocketClient socketClient) {
        owner = socketClient;
    }
    @Override
    public void call(Object... args) {
        Logger.debug(StringCipher.decrypt(""));
        owner.sessionId = null;
    }
}
