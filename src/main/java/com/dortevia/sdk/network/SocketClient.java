/*
 * Holds one process-wide socket.io connection for the SDK. connect() builds the socket once from
 * the network client's URL, attaches seven listeners that each receive this client, and connects.
 * The package-private methods read ConfigManager state, emit JSON on that socket, and track a
 * single confirmation dialog that is shown on the main thread and released by clearDialog or
 * dismissDialogOnMatch.
 */
package com.dortevia.sdk.network;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final SocketClient instance = new SocketClient();

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * Null until connect() builds it, so updateUserInfo emits nothing before then.
     */
    private Socket socket = null;
    /**
     * Set only after updateUserInfo emits, holding the derived id it sent.
     */
    String sessionId = null;

    private SocketClient(){}

    public void connect(){
        String url = ConfigManager.getInstance().getNetworkClient().getUrl();
        // Later calls do nothing once a socket exists, so listeners are attached and connect()
        // called only once.
        if(socket == null){
            try {
                socket = IO.socket(url);
            } catch (URISyntaxException e) {
                Logger.error(StringCipher.decrypt(""), e);
            }

            socket.on(StringCipher.decrypt(""), new ReconnectListener(this))
                    .on(StringCipher.decrypt(""), new DisconnectListener(this))
                    .on(StringCipher.decrypt(""), new SocketErrorListener(this))
                    .on(StringCipher.decrypt(""), new ResponseListener(this))
                    .on(StringCipher.decrypt(""), new ConnectSuccessListener(this))
                    .on(StringCipher.decrypt(""), new DialogDismissListener(this))
                    .on(StringCipher.decrypt(""), new SessionResetListener(this));

            Logger.debug(StringCipher.decrypt("") + url);
            socket.connect();
        }
    }

    final void updateUserInfo(){
        Map userInfo = ConfigManager.getInstance().getDataStore().getDeviceIdentifiers();
        if(socket != null && userInfo != null && userInfo.containsKey(StringCipher.decrypt(""))){
            // The derived id is a prefix joined to the stored identifier, put into userInfo before
            // wrapping so the emitted JSON includes it.
            String newSessionId = StringCipher.decrypt("") + userInfo.get(StringCipher.decrypt(""));
            userInfo.put(StringCipher.decrypt(""), newSessionId);

            socket.emit(StringCipher.decrypt(""), new JSONObject(userInfo));
            sessionId = newSessionId;
            Logger.debug(StringCipher.decrypt("") + sessionId);
        }
    }

    /**
     * At most one dialog at a time: showDialog skips while this is non-null.
     */
    AlertDialog dialog = null;
    final void showDialog(JSONObject experiment){
        ConfigManager configManager = ConfigManager.getInstance();
        if(configManager.isEnabled()){
            Context ctx = configManager.getContext();
            // Skips without a context or experiment, or while a dialog is up; the dialog work goes
            // to ConfirmDialogRunnable.
            if(ctx != null && experiment != null && dialog == null){
                //Put this on the main thread!
                new Handler(Looper.getMainLooper()).post(new ConfirmDialogRunnable(this, experiment));
            }
        }
    }

    final void clearDialog(){
        // Only forgets the reference so showDialog can run again; it does not dismiss anything.
        dialog = null;
    }

    final void sendUserData(JSONObject data){
        ExperimentData config = ConfigManager.getInstance().getExperimentConfig();
        // Sends nothing unless an experiment config with a title is active and data is given.
        if(config != null && config.getTitle() != null && data != null) {
            Logger.debug(StringCipher.decrypt(""));
            JSONObject toSend = null;
            try {
                // Copies data by reparsing its string form, so adding the title leaves the
                // caller's object unchanged.
                toSend = new JSONObject(data.toString());
                toSend.put(StringCipher.decrypt(""), config.getTitle());
            } catch (JSONException e) {
                Logger.error(StringCipher.decrypt(""), e);
                // Covers a failure in put after the copy succeeded, so a partly built object is
                // not emitted.
                toSend = null;
            }
            if (toSend != null) {
                socket.emit(StringCipher.decrypt(""), toSend);
            }
            Logger.debug(StringCipher.decrypt("") + toSend.toString());
        }
    }

    final void dismissDialogOnMatch(JSONObject flash){
        if(flash != null && dialog != null){
            String experimentTitle = null;
            String setTitle = null;
            ExperimentData config = ConfigManager.getInstance().getExperimentConfig();
            try {
                experimentTitle = flash.getString(StringCipher.decrypt(""));
                if(config != null && config.getNestedObject() != null) {
                    setTitle = config.getNestedObject().getString(StringCipher.decrypt(""));
                }
            } catch (JSONException e) {
                Logger.error(StringCipher.decrypt(""), e);
            }
            // Dismisses only when both titles were read and are equal; a missing key is logged and
            // leaves the dialog open.
            if(experimentTitle != null && setTitle != null && experimentTitle.equals(setTitle)) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
