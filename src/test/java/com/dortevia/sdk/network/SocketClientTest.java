/*
 * Runs the SDK socket client through its dashboard events under Robolectric, using SdkHost to
 * install a ConfigManager, to read and write private fields such as the socket, and to reset the
 * SDK afterwards. The one test connects and takes the listeners off the socket. It then calls them
 * directly, chosen by listener class, and checks four things: the dialog a response opens, the
 * single message sent when that dialog is accepted, dismissal from the dashboard, and that
 * disconnect and session reset clear the session state.
 */
package com.dortevia.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.dortevia.sdk.DorteviaCodeExperimentListener;
import com.dortevia.sdk.SdkHost;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.managers.OverlayManager;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    /**
     * The client is the shared singleton, so any state it keeps outlives a single test unless
     * tearDown clears it.
     */
    private final SocketClient client = SocketClient.getInstance();
    private Socket socket;

    @After
    public void tearDown() {
        if (socket != null) {
            socket.close();
        }
        // Null the singleton's socket field after closing it, so no later test reaches this test's
        // socket through the shared instance.
        SdkHost.set(client, "socket", null);
        SdkHost.reset();
    }

    // The event names are hidden strings, so connect() registers all seven listeners under one name.
    private void fire(Class<?> type, Object... args) {
        // Listeners are matched by class because they share one event name. Each match is called
        // with args, and idling the main looper then runs the UI work they posted, such as showing
        // or dismissing the dialog.
        for (Emitter.Listener listener : socket.listeners("")) {
            if (type.isInstance(listener)) {
                listener.call(args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardEventsDriveTheDialogAndTheSession() throws Exception {
        ConfigManager manager = SdkHost.install(RuntimeEnvironment.getApplication(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setCurrentActivity(activity);
        // The activity and overlay container are set before connecting, so the dialog events below
        // have a live window to show on.
        OverlayManager.getInstance().setContainer((ViewGroup) activity.getWindow().getDecorView());

        client.connect();
        socket = (Socket) SdkHost.get(client, "socket");
        assertEquals(7, socket.listeners("").size());

        JSONObject offer = new JSONObject("{\"\":\"checkout\"}");
        fire(ResponseListener.class, offer);
        AlertDialog dialog = client.dialog;
        assertTrue(dialog.isShowing());
        // A second response with the same offer while the dialog is open keeps the same dialog
        // instance rather than opening another.
        fire(ResponseListener.class, offer);
        assertSame(dialog, client.dialog);

        SdkHost.setConfig(new ExperimentData(new JSONObject("{\"\":\"app\"}")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(client.dialog);
        List<?> sent = (List<?>) SdkHost.get(socket, "sendBuffer");
        // The send may land asynchronously, so poll the socket's sendBuffer up to 200 times at 10
        // ms (about two seconds) before expecting exactly one entry.
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, sent.size());

        fire(ResponseListener.class, offer);
        AlertDialog second = client.dialog;
        // With the config now naming the offer, the dismiss event must close the second dialog and
        // clear the client's field.
        SdkHost.setConfig(new ExperimentData(new JSONObject("{\"\":{\"\":\"checkout\"}}")));
        fire(DialogDismissListener.class, offer);
        assertFalse(second.isShowing());
        assertNull(client.dialog);

        // Seed a session id so the disconnect listener has something to clear.
        client.sessionId = "session";
        fire(DisconnectListener.class);
        assertNull(client.sessionId);
        // Requesting a variation leaves an entry in pendingExperiments, which the session reset
        // listener is then expected to empty.
        manager.getExperimentVariation("checkout", false, new DorteviaCodeExperimentListener() {
            public void experimentUpdated() {}
            public void experimentVariation(String name, Map<String, Object> map) {}
            public void baselineVariation(Map<String, Object> map) {}
        });
        fire(SessionResetListener.class);
        assertTrue(((List<?>) SdkHost.get(manager, "pendingExperiments")).isEmpty());
    }
}
