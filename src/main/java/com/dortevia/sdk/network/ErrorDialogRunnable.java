package com.dortevia.sdk.network;

import android.app.AlertDialog;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorDialogRunnable implements Runnable {

    final SocketClient owner;
    final JSONObject json;

    ErrorDialogRunnable(SocketClient parent, JSONObject orgData) {
        owner = parent;
        json = orgData;
    }

    @Override
    public void run() {
        android.app.AlertDialog.Builder alert = new AlertDialog.Builder(ConfigManager.getInstance().getActivity());

        alert.setTitle(LogTagDecoder.decrypt(""));
        String message = null;

        try {
            message = json.getString(LogTagDecoder.decrypt(""));
        } catch (JSONException e) {
            Logger.error(LogTagDecoder.decrypt(""), e);
        }

        if (message != null) {
            alert.setMessage(LogTagDecoder.decrypt("") + message);
        }
        alert.setCancelable(true);
        alert.setPositiveButton(LogTagDecoder.decrypt(""), new PositiveClickListener(ErrorDialogRunnable.this));
        alert.setNegativeButton(LogTagDecoder.decrypt(""),new NegativeClickListener(ErrorDialogRunnable.this));
        owner.errorDialog = alert.create();
        owner.errorDialog.show();
    }
}
