/*
 * Robolectric tests of the analytics classes. They cover AnalyticsTracker's queueing and flushing
 * of events, EventLoadCallback's loading of cached events, and the AnalyticsUploader attribute
 * store with its SendCallback. Each test builds its own host through SdkHost, and tearDown resets
 * the singletons.
 */
package com.dortevia.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dortevia.sdk.SdkHost;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SdkHost.reset();
    }

    @Test
    public void eventsAreQueuedAndPutBackWhenTheirFlushFails() throws Exception {
        // The SDK is marked initialized and a config is set so that flush goes on to send a
        // request.
        AnalyticsTracker tracker = SdkHost.install(app, true).getAnalytics();
        SdkHost.setConfig(new ExperimentData(new JSONObject("{\"\":\"app\"}")));

        tracker.trackEvent("opened");
        assertEquals(1, tracker.pendingEvents.size());

        tracker.flush();
        // flush takes the events out of the queue before the request has an answer.
        assertTrue(tracker.pendingEvents.isEmpty());
        // The request fails (its URL is a hidden string), and FlushCallback puts the event back.
        for (int i = 0; i < 400 && tracker.pendingEvents.isEmpty(); i++) {
            // Polls up to 400 times at 25 ms each, about ten seconds in all, idling the main
            // looper each round until the event is back.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, tracker.pendingEvents.size());

        SdkHost.set(ConfigManager.getInstance(), "networkClient", null);
        tracker.flush(); // the request can't be built: the events stay, once each
        assertEquals(1, tracker.pendingEvents.size());
    }

    @Test
    public void eventsAreQueuedOnlyWhileEnabledAndKeptWithoutAConfig() {
        ConfigManager manager = SdkHost.install(app, false);
        AnalyticsTracker tracker = manager.getAnalytics();

        // Five calls are made while enabled and four events remain. The call made while disabled
        // adds nothing, and flush without a config keeps the events in the queue.
        tracker.trackValue("plan", "pro", null);
        tracker.trackNumber("items", 2, null);
        tracker.trackLabeledEvent("checkout", "B");
        tracker.trackTimedEvent("paid", 1200L, null);
        tracker.trackEvent(null);
        manager.setEnabled(false);
        tracker.trackEvent("ignored");
        manager.setEnabled(true);
        tracker.flush();

        assertEquals(4, tracker.pendingEvents.size());
    }

    @Test
    public void cachedEventsAreLoadedBackIntoTheQueue() throws Exception {
        AnalyticsTracker tracker = SdkHost.install(app, false).getAnalytics();

        // The cached array mixes a JSON object and a string that holds JSON. Both are loaded as
        // objects, so entry 1 has b equal to 2.
        new EventLoadCallback(tracker).onResult(new JSONArray("[{\"a\":1},\"{\\\"b\\\":2}\"]"), null);

        assertEquals(2, tracker.pendingEvents.size());
        assertEquals(2, tracker.pendingEvents.get(1).getInt("b"));
    }

    @Test
    public void userAttributesKeepOnlyTheTypesTheKeyMapAllows() throws Exception {
        AnalyticsUploader uploader = SdkHost.install(app, false).getAnalytics().getStore();

        // A string is kept for the empty key and the boolean is refused, which leaves Ada. The
        // number 36 then replaces it, and the key plan is not kept.
        uploader.addData(new JSONObject("{\"\":\"Ada\"}"));
        uploader.addData(new JSONObject("{\"\":true}"));
        assertEquals("Ada", uploader.data.get(""));
        uploader.addData(new JSONObject("{\"\":36}"));
        uploader.addData(new JSONObject("{\"plan\":\"pro\"}"));

        assertEquals(36, uploader.data.get(""));
        assertFalse(uploader.data.has("plan"));
    }

    @Test
    public void aFailedUploadRestoresThePayloadAndASuccessUpdatesTheConfig() throws Exception {
        AnalyticsUploader uploader = SdkHost.install(app, false).getAnalytics().getStore();
        JSONObject payload = new JSONObject("{\"\":\"Ada\"}");
        uploader.data = payload;
        // This flush leaves the very same payload object in data.
        uploader.flush();
        assertSame(payload, uploader.data);

        // When data has been emptied, a failure puts back the payload object that the callback was
        // given.
        SendCallback callback = new SendCallback(uploader, payload);
        uploader.data = null;
        callback.onFailure(new Exception("offline"));
        assertSame(payload, uploader.data);

        uploader.data = new JSONObject("{\"\":37}"); // added since that flush
        // Here data already holds newer values, so the failure keeps 37 instead of restoring the
        // old payload.
        new SendCallback(uploader, new JSONObject("{\"\":\"Ada\"}")).onFailure(new Exception("offline"));
        assertEquals(37, uploader.data.get(""));

        ExperimentData config = new ExperimentData(new JSONObject("{\"\":\"app\"}"));
        SdkHost.setConfig(config);
        // A success copies the reply's fields into the current config's metadata.
        callback.onSuccess(new JSONObject("{\"segment\":\"beta\"}"));
        assertEquals("beta", config.getMetadata().getString("segment"));
    }
}
