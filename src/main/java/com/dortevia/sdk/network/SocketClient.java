package com.dortevia.sdk.network;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.nkzawa.socketio.client.ac;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    private static final SocketClient instance = new SocketClient();

    public static SocketClient getInstance() {
        return instance;
    }

    private ac socket = null;
    String sessionId = null;

    private SocketClient(){}

    public void connect(){
        String url = ConfigManager.getInstance().getNetworkClient().getUrl();
        if(socket == null){
            try {
                socket = com.github.nkzawa.socketio.client.b.a(url);
            } catch (URISyntaxException e) {
                Logger.error(n$q.溤(""), e);
            }

            socket.a(n$q.溤(""), new ReconnectListener(this))
                    .a(n$q.溤(""), new DisconnectListener(this))
                    .a(n$q.溤(""), new ErrorListener2(this))
                    .a(n$q.溤(""), new ResponseListener(this))
                    .a(n$q.溤(""), new ConnectSuccessListener(this))
                    .a(n$q.溤(""), new SocketEventListener(this))
                    .a(n$q.溤(""), new DisconnectListener2(this));

            Logger.debug(n$q.溤("") + url);
            socket.b();
        }
    }

    final void updateUserInfo(){
        Map userInfo = ConfigManager.getInstance().getDataStore().getUserInfo();
        if(socket != null && userInfo != null && userInfo.containsKey(f$t.좟(""))){
            String newSessionId = f$t.좟("") + userInfo.get(f$t.좟(""));
            userInfo.put(f$t.좟(""), newSessionId);

            socket.a(f$t.좟(""), new JSONObject(userInfo));
            sessionId = newSessionId;
            Logger.debug(f$t.좟("") + sessionId);
        }
    }

    AlertDialog dialog = null;
    final void showDialog(JSONObject experiment){
        ConfigManager configManager = ConfigManager.getInstance();
        if(configManager.isEnabled()){
            Context ctx = configManager.getAppContext();
            if(ctx != null && experiment != null && dialog == null){
                //Put this on the main thread!
                new Handler(Looper.getMainLooper()).post(new ErrorDialogRunnable(this, experiment));
            }
        }
    }

    final void clearDialog(){
        dialog = null;
    }

    final void sendUserData(JSONObject data){
        ExperimentData config = ConfigManager.getInstance().getExperimentConfig();
        if(config != null && config.getTitle() != null && data != null) {
            Logger.debug(n$q.溤(""));
            JSONObject toSend = null;
            try {
                toSend = new JSONObject(data.toString());
                toSend.put(n$q.溤(""), config.getTitle());
            } catch (JSONException e) {
                Logger.error(n$q.溤(""), e);
                toSend = null;
            }
            if (toSend != null) {
                socket.a(n$q.溤(""), toSend);
            }
            Logger.debug(n$q.溤("") + toSend.toString());
        }
    }

    final void dismissDialogOnMatch(JSONObject flash){
        if(flash != null && dialog != null){
            String experimentTitle = null;
            String setTitle = null;
            ExperimentData config = ConfigManager.getInstance().getExperimentConfig();
            try {
                experimentTitle = flash.getString(f$t.좟(""));
                if(config != null && config.getNestedObject() != null) {
                    setTitle = config.getNestedObject().getString(f$t.좟(""));
                }
            } catch (JSONException e) {
                Logger.error(f$t.좟(""), e);
            }
            if(experimentTitle != null && setTitle != null && experimentTitle.equals(setTitle)) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
