/*
 * Extends JSONObject with a copy made by reparsing the source's text, so later edits to the source
 * don't reach it; hasValue rejects both missing keys and JSON null.
 */
package com.dortevia.sdk.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {

    public SafeJsonObject(JSONObject jObject) throws JSONException {
        super(jObject.toString());
    }

    public boolean hasValue(String key){
        return has(key) && !isNull(key);
    }

    public SafeJsonObject getNestedJsonObject(String key) throws JSONException {
        JSONObject jObject = getJSONObject(key);
        return new SafeJsonObject(jObject);
    }
}
