/*
 * Receives the cached event array requested by start, appends each entry to the tracker's pending
 * list, and then schedules a flush.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.ArrayCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortevia.sdk.StringDecoder;
import com.dortevia.sdk.utils.Logger;

class EventLoadCallback implements ArrayCallback {

    final AnalyticsTracker tracker;


    EventLoadCallback(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(JSONArray array, Exception exception) {
        if (exception != null) {
            Logger.error(StringDecoder.decrypt(""), exception);
        } else if (array != null && array.length() > 0) {
            if (tracker.pendingEvents == null) tracker.pendingEvents =  new ArrayList<JSONObject>();
            Logger.debug(StringDecoder.decrypt("") + array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    Object object = array.opt(i);
                    if (object != null) {
                        // Entries may be stored as JSON objects or as strings; strings are parsed,
                        // and any other type or bad text throws, is logged and skipped.
                        JSONObject jsonObject = object instanceof JSONObject ? (JSONObject) object : new JSONObject((String) object);
                        tracker.pendingEvents.add(jsonObject);
                    }
                } catch (Exception e) {
                    Logger.error(StringDecoder.decrypt(""), e);
                }
            }

            // Runs once after all entries are added, and only when the array was non-empty.
            tracker.scheduleFlush();
        }
    }
}
