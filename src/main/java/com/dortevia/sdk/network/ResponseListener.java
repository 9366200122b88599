package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class ResponseListener implements Emitter.Listener {

    final SocketClient owner;

    ResponseListener(SocketClient parent) {
        owner = parent;
    }

    @Override
    public void call(Object... args) {
        JSONObject returnData = (JSONObject) args[0];
        Logger.debug(AesStringCipher.decrypt("") + returnData.toString());
        owner.showDialog(returnData);
    }
}
