/*
 * Collects analytics events as JSON objects, mirrors the pending list to the cache, and sends them
 * in batches on a timer. Each track method returns early when the config manager reports tracking
 * disabled, builds a base event through buildEventJson and hands it to enqueue, which appends,
 * saves the whole list and calls scheduleFlush. scheduleFlush uses scheduledFlushTime as a guard
 * so only one timer is pending, and flush clears it, posts every event as one array and empties
 * the list, rescheduling when nothing can be sent. start reloads cached events into the same list
 * through EventLoadCallback.
 */
package com.dortevia.sdk.analytics;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.StringDecoder;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

public class AnalyticsTracker {

    /**
     * Normal flush delay in seconds; scheduleFlush multiplies it by 1000, so 60 becomes a 60000 ms
     * timer.
     */
    private static final Integer FLUSH_INTERVAL_SECONDS = 60;
    /**
     * Used instead in debug mode: 5 seconds, so a 5000 ms timer.
     */
    private static final Integer FAST_FLUSH_INTERVAL_SECONDS = 5;
    private AnalyticsUploader store = null;
    /**
     * Shared formatter, used only inside the synchronized formattedNow.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decrypt(""));

    /**
     * Events waiting to be posted; every change made in this class is saved to the cache, and
     * EventLoadCallback appends to it directly.
     */
    ArrayList<JSONObject> pendingEvents = new ArrayList<JSONObject>(); // read and write from multiple threads
    /**
     * Non-null while a flush timer is pending; scheduleFlush checks it and flush resets it.
     */
    private Date scheduledFlushTime = null;


    /**
     * The context argument is not used here.
     */
    public AnalyticsTracker(Context context) {
        this.store = new AnalyticsUploader();
    }

    public AnalyticsUploader getStore() {
        return this.store;
    }

    /**
     * Stores the event under a fixed type with the caller's name under its own key; a null name is
     * ignored and JSON errors are logged, not thrown.
     */
    public void trackValue(final String name, final Object value, final JSONObject properties) {
        if (!ConfigManager.getInstance().isEnabled()) {
            return;
        }
        if (name != null) {
            Logger.debug(StringDecoder.decrypt("") + name + StringDecoder.decrypt("") + value);
            try {
                JSONObject jsonEvent = buildEventJson(StringDecoder.decrypt(""), value, properties);
                jsonEvent.put(StringDecoder.decrypt(""), name);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decrypt(""), e);
            }
        }
    }

    /**
     * Same path as trackValue, with the value typed as Number.
     */
    public void trackNumber(final String name, final Number value, JSONObject properties) {
        if (!ConfigManager.getInstance().isEnabled()) {
            return;
        }

        if (name != null) {
            Logger.debug(StringDecoder.decrypt("") + name + StringDecoder.decrypt("") + value);
            try {
                JSONObject jsonEvent = buildEventJson(StringDecoder.decrypt(""), value, properties);
                jsonEvent.put(StringDecoder.decrypt(""), name);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decrypt(""), e);
            }
        }
    }

    /**
     * Shortcut with no argument and no properties.
     */
    public void trackEvent(String name) {
        trackTimedEvent(name, null, null);
    }

    /**
     * Unlike the other track methods, the name itself becomes the event type.
     */
    public void trackTimedEvent(final String name, final Object eventArg, final JSONObject properties) {
        if (!ConfigManager.getInstance().isEnabled()) {
            return;
        }

        if (name != null) {
            Logger.debug(StringDecoder.decrypt("") + name + StringDecoder.decrypt("") + eventArg);
            try {
                JSONObject jsonEvent = buildEventJson(name, eventArg, properties);

                // Two event types also carry the formatted date and the event argument
                if (name.equals(StringDecoder.decrypt("")) || name.equals(StringDecoder.decrypt(""))) {
                    jsonEvent.put(StringDecoder.decrypt(""), formattedNow());
                    jsonEvent.put(StringDecoder.decrypt(""), eventArg);
                }

                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decrypt(""), e);
            }
        }
    }

    /**
     * The label is added only when non-null, so a null label leaves its key absent.
     */
    public void trackLabeledEvent(final String name, final String label) {
        if (!ConfigManager.getInstance().isEnabled()) {
            return;
        }
        if (name != null) {
            Logger.debug(StringDecoder.decrypt("") + name + StringDecoder.decrypt("") + label);
            try {
                JSONObject jsonEvent = buildEventJson(StringDecoder.decrypt(""), null, null);
                jsonEvent.put(StringDecoder.decrypt(""), name);
                if (label != null) jsonEvent.put(StringDecoder.decrypt(""), label);
                enqueue(jsonEvent);
            } catch (JSONException e) {
                Logger.error(StringDecoder.decrypt(""), e);
            }
        }
    }

    // Get the full JSON object for an event based on given inputs
    private JSONObject buildEventJson(String eventType, Object eventArg, JSONObject properties) throws JSONException {
        // A null type yields null, which enqueue drops.
        if (eventType == null) return null;

        // Grab the default info for this event.
        ConfigManager configManager = ConfigManager.getInstance();
        ExperimentData experimentData = configManager.getExperimentConfig();

        JSONObject jsonEvent = new JSONObject();
        jsonEvent.put(StringDecoder.decrypt(""), eventType);
        jsonEvent.put(StringDecoder.decrypt(""), formattedNow());

        if (eventArg != null) {
            jsonEvent.put(StringDecoder.decrypt(""), eventArg);
        }
        if (experimentData != null && experimentData.getTitle() != null) {
            jsonEvent.put(StringDecoder.decrypt(""), experimentData.getTitle());
        }
        if (properties != null) {
            jsonEvent.put(StringDecoder.decrypt(""), properties);
        }

        // 0 marks debug events and 1 normal ones; flush fills in the same flag for cached events
        // that lack it.
        jsonEvent.put(StringDecoder.decrypt(""), configManager.isDebugMode() ? 0 : 1);
        return jsonEvent;
    }

    // SimpleDateFormat is not thread-safe: events are tracked from several threads.
    private synchronized String formattedNow() {
        return dateFormat.format(new Date());
    }

    /**
     * The whole list is saved on each call, so after an enqueue the cache matches pendingEvents;
     * scheduling comes last so the new event counts in the size check.
     */
    private synchronized void enqueue(JSONObject event) {
        if (event == null) return;

        // Add the event to the array
        pendingEvents.add(event);
        CacheManager.getInstance().saveJsonArray(pendingEvents);

        // Schedule a flush if needed
        scheduleFlush();
    }

    /**
     * The cached array arrives through EventLoadCallback, which appends to pendingEvents and then
     * schedules a flush.
     */
    public void start() {
        // Load any pending events
        CacheManager.getInstance().loadArray(new EventLoadCallback(this));
        this.store.loadCache();
    }

    /**
     * Schedule a flush task if events are pending and no flush is scheduled yet.
     */

    final synchronized void scheduleFlush() {
        // Only schedule if there's an actual event pending to be flushed, and no scheduled time
        if (scheduledFlushTime == null && pendingEvents.size() > 0) {
            // Set before the timer starts so later enqueue calls skip creating more timers until
            // flush resets it.
            scheduledFlushTime = new Date();

            // First grab what timer to set
            int timerInterval = FLUSH_INTERVAL_SECONDS;
            // Normal mode gives 60 * 1000 = 60000 ms; debug mode gives 5000 ms.
            if (ConfigManager.getInstance().isDebugMode())
                timerInterval = FAST_FLUSH_INTERVAL_SECONDS;

            // Schedule our actual timer.
            new Timer().schedule(new EventFlushTask(this), timerInterval * 1000);
        }
    }

    public synchronized void flush() {
        // Cleared first so the reschedule calls below can arm a new timer; when tracking is
        // disabled the method returns with no timer pending.
        scheduledFlushTime = null; // The scheduled time has arrived
        if (!ConfigManager.getInstance().isEnabled()) return;

        // Pull the basic config info.
        ConfigManager config = ConfigManager.getInstance();
        ExperimentData exp = config.getExperimentConfig();
        // Events are sent only when an experiment title exists; otherwise the else branch
        // reschedules and the events stay queued.
        String eTitle = exp != null ? exp.getTitle() : null;

        // First, will we actually send anything?
        if (pendingEvents.size() > 0 && exp != null && eTitle != null) {
            JSONArray jsonArray = new JSONArray();

            // Get all the pending property events
            for (JSONObject object : pendingEvents) {
                // Cached events may lack the title or the debug flag, so missing fields are filled
                // in place; an event that fails is logged and left out of this request but stays
                // in the snapshot below.
                try {
                    // add the event to our network request
                    if (!object.has(StringDecoder.decrypt("")))
                        object.put(StringDecoder.decrypt(""), eTitle);
                    if (!object.has(StringDecoder.decrypt(""))) {
                        if (ConfigManager.getInstance().isDebugMode()) {
                            object.put(StringDecoder.decrypt(""), 0);
                        } else {
                            object.put(StringDecoder.decrypt(""), 1);
                        }
                    }
                    jsonArray.put(object);
                } catch (JSONException e) {
                    Logger.error(StringDecoder.decrypt(""), e);
                }
            }

            // Snapshot taken before clearing, so this exact batch goes to FlushCallback and can be
            // restored if building or posting throws.
            final ArrayList<JSONObject> oldPending = new ArrayList<JSONObject>(pendingEvents);


            try {
                // Now create the big ol' array network request.
                JSONObject json = new JSONObject();
                // Token and title are top-level fields of the request, beside the event array.
                if (config.getAppToken() != null)
                    json.put(StringDecoder.decrypt(""), config.getAppToken());

                if (eTitle != null)
                    json.put(StringDecoder.decrypt(""), eTitle);


                json.put(StringDecoder.decrypt(""), jsonArray);

                // Fire off the request
                config.getNetworkClient().postData(json, new FlushCallback(this, oldPending));
                // The list and cache are emptied right after the batch is handed to the network
                // client.
                pendingEvents.clear();
                CacheManager.getInstance().saveJsonArray(pendingEvents);

            } catch (Exception e) {
                Logger.error(StringDecoder.decrypt(""), e);
                // Something went wrong, try to schedule a new flush
                pendingEvents.clear();
                pendingEvents.addAll(oldPending);
                CacheManager.getInstance().saveJsonArray(pendingEvents);
                scheduleFlush();
            }
        } else {
            // scheduleFlush does nothing here when the list is empty, so no timer runs until the
            // next enqueue.
            scheduleFlush();
        }
    }
}
