/*
 * Wraps one parsed JSON object, pulling typed fields out by keys produced by
 * StringDecryptor.decrypt, then offers lookups over the items array and its entries' sub-arrays.
 * Nested objects are copied into SafeJsonObject wrappers, while arrays and metadata are kept as
 * given. Any field stays null when its key is absent or holds another type, so getters may return
 * null; getSubItemNames and findItem read items unchecked, so they expect it set.
 */
package com.dortevia.sdk.datatypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData {
    private String title, version;
    private SafeJsonObject nestedObject, settings, detail;

    private JSONArray items, id, entries;
    private JSONObject metadata;

    public String getTitle() {
        return title;
    }

    public SafeJsonObject getNestedObject() { return nestedObject; }

    public SafeJsonObject getDetail() {
        return detail;
    }

    public JSONArray getItems() {
        return items;
    }

    public JSONArray getEntries() {
        return entries;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public String getVersion() {
        return version;
    }

    public SafeJsonObject getSettings() {
        return settings;
    }

    public JSONArray getId() {
        return id;
    }

    /**
     * Each key is read with opt and kept only if the value has the expected type, so a wrong-typed
     * value is dropped rather than thrown; a null data leaves every field null.
     */
    public ExperimentData(JSONObject data) throws JSONException {
        if (data != null) {
            Object obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONObject) {
                nestedObject = new SafeJsonObject((JSONObject) obj);
                // version is read from inside the nested object, not from data, so it stays null
                // whenever that nested object is missing.
                obj = nestedObject.opt(StringDecryptor.decrypt(""));
                if (obj != null && obj instanceof String)
                    version = (String) obj;
            }

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof String)
                title = (String) obj;

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONObject)
                settings = new SafeJsonObject((JSONObject) obj);

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONObject)
                detail = new SafeJsonObject((JSONObject) obj);

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONArray)
                items = (JSONArray) obj;

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONArray)
                id = (JSONArray) obj;

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONArray)
                entries = (JSONArray) obj;

            obj = data.opt(StringDecryptor.decrypt(""));
            if (obj != null && obj instanceof JSONObject)
                metadata = (JSONObject) obj;

        }
    }

    /**
     * Returns a label for each entry of the items array. If extended is true,
     * each label is extended with a further field of its entry.
     * Returns null if an entry can't be read.
     */
    public String[] getItemLabels(boolean extended){
        if (items == null) return null;
        String[] labels = new String[items.length()];
        try {
            for (int i = 0; i < items.length(); i++) {
                // Labels filled before a failing entry are discarded by the null return, so
                // callers never see a partial array.
                JSONObject item = items.getJSONObject(i);
                // optString gives an empty string for a missing key, so an entry without a label
                // yields "" (or, when extended, only the added text), never null.
                labels[i] = item.optString(StringDecryptor.decrypt(""));
                if (extended)
                    labels[i] += StringDecryptor.decrypt("")
                            + item.optString(StringDecryptor.decrypt("")) + StringDecryptor.decrypt("");
            }
            return labels;
        } catch (JSONException e) {
            return null;
        }
    }

    public String[] getSubItemNames(int index) {
        String[] itemNames = null;
        try {
            JSONArray subItems = items.getJSONObject(index).getJSONArray(StringDecryptor.decrypt(""));
            // One extra slot holds a fixed trailing name, so three sub-items give an array of four
            // with the fixed string at index 3.
            itemNames = new String[subItems.length() + 1];

            for(int i =0; i < subItems.length(); i++)
                itemNames[i] = subItems.getJSONObject(i).optString(StringDecryptor.decrypt(""));

            itemNames[subItems.length()] = StringDecryptor.decrypt("");
        } catch (JSONException ignored) {
            // An index outside items, or an entry lacking the sub-array, lands here and yields
            // null.
            itemNames = null;
        }

        return itemNames;
    }

    /**
     * Returns the json object for the item with this name, or the last item if none matches.
     */
    public JSONObject findItem(String name) {
        // toRet starts null, so an empty items array returns null instead of a last item.
        JSONObject toRet = null;
        try {
            for(int i = 0; i < items.length(); i++){
                toRet = items.getJSONObject(i);
                if (toRet.optString(StringDecryptor.decrypt("")).equals(name)) {
                    return toRet;
                }
            }
            return toRet;
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Returns a passed in json object's specific item, based on its name.
     */
    public JSONObject findNestedItem(JSONObject parent, String nestedItem) {
        JSONObject toRet = null;
        // One special name bypasses the search and returns a child object of parent directly, or
        // null if that child is absent or not an object.
        if (nestedItem.equals(StringDecryptor.decrypt(""))) {
            return parent.optJSONObject(StringDecryptor.decrypt(""));
        }

        try {
            // A missing or non-array child makes getJSONArray throw, giving null; otherwise
            // matching works as in findItem, falling back to the last nested item, or null for an
            // empty array.
            JSONArray nestedItems = parent.getJSONArray(StringDecryptor.decrypt(""));

            for (int i = 0; i < nestedItems.length(); i++) {
                toRet = nestedItems.getJSONObject(i);
                if (toRet.optString(StringDecryptor.decrypt("")).equals(nestedItem))
                    return toRet;
            }
            return toRet;
        } catch (JSONException ignored) {
            return null;
        }
    }
}
