package com.dortevia.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dortevia.sdk.managers.ConfigManager;
import com.dortevia.sdk.utils.Logger;

public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private CacheManager() {

    }

    /**
     * Saves a JsonObject to the cache dir
     *
     * @param jsonObject The json object to cache
     */
    public void saveJsonObject(JSONObject jsonObject) {
        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            Logger.error(StringDecoder.decrypt(""), new Exception(StringDecoder.decrypt("")));
            return;
        }
        new CacheWriteTask(jsonObject, StringDecoder.decrypt(""), context.getCacheDir(), new ObjectSaveErrorLogger(this)).execute();

    }

    /**
     * Loads the cached experiment data from disk
     *
     * @param listener a callback for the experiment to come back with
     */
    public void loadConfig(ConfigCallback listener) {
        if (listener == null) {
            Logger.debug(StringDecoder.decrypt(""));
            return;
        }

        if (ConfigManager.getInstance().getContext() == null) {
            listener.onResult(null, new Exception(StringDecoder.decrypt("")));
            return;
        }

        readCacheFile(StringDecoder.decrypt(""), StringDecoder.decrypt(""), new ConfigLoadCallback(this, listener));
    }

    /**
     * Removes a cached file from disk
     */
    public void clearCache() {
        Logger.debug(StringDecoder.decrypt(""));
        deleteCacheFile(StringDecoder.decrypt(""), new ClearErrorLogger(this));
    }

    /**
     * Deletes a cache file
     *
     * @param fileName the name of the file to delete
     * @param listener a callback for when the action occurs.
     */
    public void deleteCacheFile(String fileName, ErrorCallback listener) {
        if (fileName == null || listener == null) {
            Exception e = new Exception(StringDecoder.decrypt(""));
            if (listener != null) {
                listener.onComplete(e);
            } else {
                Logger.error(StringDecoder.decrypt(""), e);
            }

            return;
        }

        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            listener.onComplete(new Exception(StringDecoder.decrypt("")));
            return;
        }

        Date d = new Date();
        File file = new File(context.getCacheDir(), fileName);
        if (file.exists()) {
            if (file.delete()) {
                Logger.debugTimed(StringDecoder.decrypt(""), d);
            }
        } else {
            Logger.debug(StringDecoder.decrypt(""));
        }

        listener.onComplete(null);
    }

    /**
     * Save a json array to disk
     *
     * @param jsonObjects the array to save
     */
    public void saveJsonArray(ArrayList<JSONObject> jsonObjects) {
        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            Logger.error(StringDecoder.decrypt(""), new Exception(StringDecoder.decrypt("")));
            return;
        }

        JSONArray jsonArray = new JSONArray(jsonObjects);

        new CacheWriteTask(jsonArray, StringDecoder.decrypt(""), context.getCacheDir(), new ArraySaveErrorLogger(this)).execute();
    }

    /**
     * Load a JsonArray of JsonObjects from disk
     *
     * @param listener the callback for when the action occurs
     */
    public void loadArray(ArrayCallback listener) {
        if (listener == null) {
            Logger.debug(StringDecoder.decrypt(""));
            return;
        }

        if (ConfigManager.getInstance().getContext() == null) {
            listener.onResult(null, new Exception(StringDecoder.decrypt("")));
            return;
        }

        readCacheFile(StringDecoder.decrypt(""), StringDecoder.decrypt(""), new ArrayLoadCallback(this, listener));
    }

    /**
     * Save a backup json object to disk
     *
     * @param jsonObject the object to save
     */
    public void saveBackupJsonObject(JSONObject jsonObject) {
        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            Logger.error(StringDecoder.decrypt(""), new Exception(StringDecoder.decrypt("")));
            return;
        }

        new CacheWriteTask(jsonObject, StringDecoder.decrypt(""), context.getCacheDir(), new BackupSaveErrorLogger(this)).execute();

    }

    /**
     * Loads a cached JSON object from disk.
     *
     * @param payLoadCallback the callback for when the action occurs
     */
    public void loadPayload(JsonCallback payLoadCallback) {
        if (payLoadCallback == null) {
            Logger.debug(StringDecoder.decrypt(""));
            return;
        }

        if (ConfigManager.getInstance().getContext() == null) {
            payLoadCallback.onResult(null, new Exception(StringDecoder.decrypt("")));
            return;
        }

        readCacheFile(StringDecoder.decrypt(""), StringDecoder.decrypt(""), new JsonLoadCallback(this, payLoadCallback));

    }

    /**
     * Removes a cached file from disk.
     */
    public void clearAllCache() {
        Logger.debug(StringDecoder.decrypt(""));
        deleteCacheFile(StringDecoder.decrypt(""), new ClearAllErrorLogger(this));
    }

    /**
     * Reads a file from the cacheDir and passes it to the callback
     *
     * @param fileName the file to read
     * @param type     the return type, selecting a JSONObject or a JSONArray
     * @param callback a callback for when the action completes
     */
    public void readCacheFile(String fileName, String type, ResultCallback callback) {
        if (fileName == null) {
            Exception e = new Exception(StringDecoder.decrypt(""));
            Logger.error(StringDecoder.decrypt(""), e);
            callback.onResult(null, e);
            return;
        }

        Context context = ConfigManager.getInstance().getContext();
        Date d = new Date();
        File file = new File(context.getCacheDir(), fileName);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file); ObjectInputStream finStream = new ObjectInputStream(in)) {
                String text = (String) finStream.readObject();
                Object objToReturn = null;
                if (type.equals(StringDecoder.decrypt(""))) {
                    objToReturn = new JSONObject(text);
                } else if (type.equals(StringDecoder.decrypt(""))) {
                    objToReturn = new JSONArray(text);
                }
                callback.onResult(objToReturn, null);
                Logger.debugTimed(StringDecoder.decrypt(""), d);
            } catch (Exception e) {
                Logger.error(StringDecoder.decrypt(""), e);
                callback.onResult(null, null);
            }
        } else {
            Logger.debug(StringDecoder.decrypt(""));
            callback.onResult(null, null);
        }
    }
}
