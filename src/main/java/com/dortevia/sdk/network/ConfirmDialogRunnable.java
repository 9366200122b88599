package com.dortevia.sdk.network;

import android.app.AlertDialog;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmDialogRunnable implements Runnable {

    final SocketClient owner;
    final JSONObject json;

    ConfirmDialogRunnable(SocketClient parent, JSONObject orgData) {
        owner = parent;
        json = orgData;
    }

    @Override
    public void run() {
        // Builds on the current activity, so this must run on the main thread while an activity is
        // set.
        AlertDialog.Builder alert = new AlertDialog.Builder(ConfigManager.getInstance().getCurrentActivity());

        alert.setTitle(StringCipher.decrypt(""));
        String message = null;

        // A missing field is logged, and the dialog shows without a message.
        try {
            message = json.getString(StringCipher.decrypt(""));
        } catch (JSONException e) {
            Logger.error(StringCipher.decrypt(""), e);
        }

        if (message != null) {
            alert.setMessage(StringCipher.decrypt("") + message);
        }
        alert.setCancelable(true);
        alert.setPositiveButton(StringCipher.decrypt(""), new PositiveClickListener(this));
        alert.setNegativeButton(StringCipher.decrypt(""),new NegativeClickListener(this));
        // Kept on the owner, where dismissDialogOnMatch can reach it.
        owner.dialog = alert.create();
        owner.dialog.show();
    }
}
