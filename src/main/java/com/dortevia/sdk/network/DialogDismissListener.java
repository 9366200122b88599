/*
 * Socket event listener that logs its first argument at debug level and asks the SocketClient to
 * dismiss a dialog that matches it.
 */
package com.dortevia.sdk.network;

import com.github.nkzawa.emitter.Emitter;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONObject;

class DialogDismissListener implements Emitter.Listener {

    final SocketClient owner;

    DialogDismissListener(SocketClient parent) {
        owner = parent;
    }

    @Override
    public void call(Object... args) {
        // Throws if the event has no arguments or if the first one is not a JSONObject.
        JSONObject flash = (JSONObject) args[0];
        Logger.debug(StringCipher.decrypt("") + flash.toString());
        owner.dismissDialogOnMatch(flash);
    }
}
