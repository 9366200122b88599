package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.utils.Logger;

class ErrorListener2 implements Emitter.Listener {

    final SocketClient owner;

    ErrorListener2(SocketClient socketClient) {
        owner = socketClient;
    }
    @Override
    public void call(Object... args) {
        Logger.error(StringCipher.decrypt(""), (Exception) args[0]);
    }
}
