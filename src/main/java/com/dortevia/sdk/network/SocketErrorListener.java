package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.utils.Logger;

class SocketErrorListener implements Emitter.Listener {

    final SocketClient owner;

    SocketErrorListener(SocketClient socketClient) {
        owner = socketClient;
    }
    @Override
    public void call(Object... args) {
        // The first argument must be an Exception, or the cast throws.
        Logger.error(StringCipher.decrypt(""), (Exception) args[0]);
    }
}
