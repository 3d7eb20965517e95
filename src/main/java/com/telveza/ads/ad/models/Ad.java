/*
 * Parses one network entry of the server's options into its name and its key strings, in array
 * order.
 */
package com.telveza.ads.ad.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad network of the server's options, with its keys.
 */
public class Ad {
    private final String name;
    private final List<String> keys = new ArrayList<String>();

    public Ad(JSONObject json) throws JSONException {
        // "name" is required and throws JSONException when absent. A missing "keys" array leaves
        // the list empty.
        name = json.getString("name");
        JSONArray array = json.optJSONArray("keys");
        for (int i = 0; array != null && i < array.length(); i++) {
            keys.add(array.getString(i));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the field itself, so callers share the list.
     */
    public List<String> getKeys() {
        return keys;
    }
}
