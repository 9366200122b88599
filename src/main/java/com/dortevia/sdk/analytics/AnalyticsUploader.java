/*
 * Collects incoming JSON fields into one pending object, keeping top-level keys only when they
 * appear in a fixed key-to-type map and their value has that type, and merging one nested object
 * entry by entry. Each accepted addition writes the pending object to the cache and arms a
 * one-minute timer if none is armed. When the timer fires, flush wraps the pending data with user
 * and experiment identifiers and posts it, clearing the pending data and cache as soon as the post
 * is issued. A failed post or a cache load hands older data to restore, which lays the newer
 * pending fields over it.
 */
package com.dortevia.sdk.analytics;

import com.dortevia.sdk.StringDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import com.dortevia.sdk.CacheManager;
import com.dortevia.sdk.datatypes.ExperimentData;
import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

public class AnalyticsUploader {

    /**
     * Pending fields since the last flush; null means nothing has been collected, and flush sets
     * it back to null after posting.
     */
    JSONObject data;
    /**
     * True while a flush timer is pending; FlushTask clears it before calling flush, so at most
     * one timer is armed at a time.
     */
    Boolean scheduled = false;
    /**
     * Allowed top-level key mapped to the type name that validateValue checks its value against.
     */
    private static Map<String, String> keyMap;

    static{
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        tempMap.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
        keyMap = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Does nothing when analytics is disabled or the input is null. Each key is handled on its
     * own: an exception on one key is logged and the loop moves on, and a later value replaces an
     * earlier one under the same key.
     */
    public synchronized void addData(JSONObject newData) {
        if (!ConfigManager.getInstance().isEnabled()) return;

        if (newData != null) {
            if (data == null) {
                data = new JSONObject();
            }
            Iterator<?> keys = newData.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                try {
                    if (keyMap.containsKey(key)) {

                        // A type mismatch yields null and only a warning, so that key is dropped
                        // while the others are still kept.
                        Object value = validateValue(keyMap.get(key), newData.get(key));

                        if (value != null) {
                            data.put(key, value);
                        } else {
                            Logger.warn(StringDecoder.decrypt("") + key + StringDecoder.decrypt("") + keyMap.get(key));
                        }

                    } else if (key.equals(StringDecoder.decrypt(""))) {

                        // Merge the nested object into the one already collected
                        if (data.has(StringDecoder.decrypt(""))) {
                            // Entries from the new nested object overwrite same-named ones and
                            // leave the rest, e.g. existing {a:1,b:2} merged with {b:3,c:4} gives
                            // {a:1,b:3,c:4}.
                            JSONObject tags = data.getJSONObject(key);
                            JSONObject newTags = newData.getJSONObject(key);

                            Iterator<?> tagKeys = newTags.keys();
                            while (tagKeys.hasNext()) {
                                String tagKey = (String) tagKeys.next();
                                tags.put(tagKey, newTags.get(tagKey));
                            }
                        } else {
                            data.put(key, newData.getJSONObject(key));
                        }
                    } else {
                        Logger.warn(StringDecoder.decrypt("") + key + StringDecoder.decrypt(""));
                    }
                } catch (Exception e) {
                    Logger.warn(StringDecoder.decrypt(""), e);
                }
            }

            Logger.debug(StringDecoder.decrypt("") + data.toString());
            // Every non-null call persists the current state and arms the timer, even if no key
            // was accepted.
            scheduleFlush();
        }
    }

    /**
     * Loading is asynchronous; the result reaches restore through LoadCallback.
     */
    public void loadCache() {
        CacheManager.getInstance().loadPayload(new LoadCallback(this));
    }

    /**
     * The cache is rewritten on every call, but a new Timer is only created when none is pending;
     * the delay is 60 × 1000 ms, one minute.
     */
    final synchronized void scheduleFlush() {
        CacheManager.getInstance().saveJsonObject(data);
        if (!scheduled) {
            scheduled = true;
            new Timer().schedule(new FlushTask(this), 60 * 1000L);
        }
    }

    // Puts older data back under what was added since, so that the newer values win.
    synchronized void restore(JSONObject older) {
        // Older data becomes the base and newer fields go back through addData, e.g. older
        // {x:1,y:2} and newer {y:5} give {x:1,y:5}.
        JSONObject newer = data;
        data = older;
        if (newer != null) {
            addData(newer);
        } else {
            scheduleFlush();
        }
    }

    // Returns the value if it matches the expected type, otherwise null.
    private Object validateValue(String type, Object value) throws Exception {
        // The thrown exception is caught by addData's per-key handler and logged.
        if (type == null || value == null) throw new Exception(StringDecoder.decrypt(""));
        if (type.equals(StringDecoder.decrypt("")) && value instanceof String) {
            return value;
        } else if(type.equals(StringDecoder.decrypt("")) && value instanceof Number) {
            return value;
        } else if(type.equals(StringDecoder.decrypt("")) && value instanceof JSONObject) {
            return value;
        }


        return null;
    }

    public synchronized void flush() {
        if (!ConfigManager.getInstance().isEnabled() || data == null) return;

        JSONObject tempData;
        try {
            // Round-tripping through a string gives a separate snapshot, so later changes to data
            // don't alter what is kept for a retry.
            tempData = new JSONObject(data.toString());
        } catch (JSONException e) {
            Logger.warn(StringDecoder.decrypt(""), e);
            scheduleFlush();
            return;
        }
        try {
            ConfigManager configManager = ConfigManager.getInstance();
            ExperimentData expData = configManager.getExperimentConfig();
            // Without an experiment config the flush is rescheduled; with a config but no pending
            // fields nothing is sent or rescheduled.
            if (expData != null && data != null && data.length() > 0) {
                JSONObject finalData = new JSONObject();
                JSONObject metadata = expData.getMetadata();

                if (configManager.getUserId() != null) {
                   finalData.put(StringDecoder.decrypt(""), configManager.getUserId());
                }
                if (expData.getId() != null) {
                    finalData.put(StringDecoder.decrypt(""), expData.getId());
                }
                if (expData.getSettings() != null) {
                    finalData.put(StringDecoder.decrypt(""), expData.getSettings().getString(StringDecoder.decrypt("")));
                }

                finalData.put(StringDecoder.decrypt(""), StringDecoder.decrypt(""));
                finalData.put(StringDecoder.decrypt(""), data);

                if (metadata != null && metadata.has(StringDecoder.decrypt(""))) {
                    try {
                        finalData.put(StringDecoder.decrypt(""), metadata.getString(StringDecoder.decrypt("")));
                    } catch (JSONException e) {
                        Logger.warn(StringDecoder.decrypt(""), e);
                    }
                }

                // The snapshot travels with the callback so a failed send can be restored; data
                // and cache are cleared right away, so additions made during the request start a
                // fresh object.
                configManager.getNetworkClient().postJson(finalData, new SendCallback(this, tempData));
                data = null;
                CacheManager.getInstance().clearAllCache();
            } else if (expData == null) {
                scheduleFlush();
            }
        } catch(Exception e) {
            Logger.warn(StringDecoder.decrypt(""), e);
            // Any failure while building or sending puts the snapshot back and tries again in a
            // minute.
            data = tempData;
            scheduleFlush();
        }
    }
}
