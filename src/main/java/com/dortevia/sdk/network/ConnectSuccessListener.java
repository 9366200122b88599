package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.managers.OverlayManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class ConnectSuccessListener implements Emitter.Listener  {

    final SocketClient owner;


    ConnectSuccessListener(SocketClient parent) {
        owner = parent;
    }

    @Override
    public void call(Object... args) {
        JSONObject initData = (JSONObject) args[0];
        Logger.debug(AesStringCipher.decrypt("") + initData.toString());
        owner.sendUserData(initData);
        OverlayManager.getInstance().refreshPage();
    }
}
