/*
 * Handles the reply to an analytics flush request. Success only logs a debug message. Failure logs
 * a warning and hands back the events that the flush took out of the tracker's queue.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.StringDecoder;
import com.dortevia.sdk.network.JsonCallback;
import com.dortevia.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

class FlushCallback implements JsonCallback {

    final AnalyticsTracker tracker;
    final ArrayList<JSONObject> oldPending;

    FlushCallback(AnalyticsTracker tracker, ArrayList<JSONObject> oldPending) {
        this.tracker = tracker;
        this.oldPending = oldPending;
    }

    @Override
    public void onSuccess(JSONObject returnObject) {
        Logger.debug(StringDecoder.decrypt(""));
    }

    @Override
    public void onFailure(Exception ex) {
        Logger.warn(StringDecoder.decrypt(""), ex);
        // Put the events back so that the next flush sends them again.
        synchronized (tracker) {
            // Holding the tracker's lock keeps other queue changes out while the list is extended,
            // saved to the cache and a new flush is scheduled.
            tracker.pendingEvents.addAll(oldPending);
            // The whole pending list is saved, so events queued since the flush are written as
            // well as the returned ones.
            CacheManager.getInstance().saveJsonArray(tracker.pendingEvents);
            tracker.scheduleFlush();
        }
    }
}
