package com.velrenix.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonHelper {

    /**
     * True only for a JSON object; other JSON values such as "123" are not accepted.
     */
    public static boolean isJSONValid(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The top-level keys of a JSON object with their values as text, or null when json is not a
     * JSON object.
     */
    public static Map<String, String> JsonStringToMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.getString(key));
            }
            return map;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
