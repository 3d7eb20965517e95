package com.telveza.ads.ad.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to an ad request: its networks, in turn, and the reload delay.
 */
public class AdOptions {
    private final List<Ad> networks = new ArrayList<Ad>();
    private final long reloadDelay;

    public AdOptions(JSONObject json) throws JSONException {
        // "networks" is required. A missing list or any bad network throws, and no options are
        // made.
        JSONArray array = json.getJSONArray("networks");
        for (int i = 0; i < array.length(); i++) {
            networks.add(new Ad(array.getJSONObject(i)));
        }
        // A missing "reload_delay" gives 0.
        reloadDelay = json.optLong("reload_delay");
    }

    public List<Ad> getNetworks() {
        return networks;
    }

    /**
     * @returns the delay in ms before another preload is let through
     */
    public long getReloadDelay() {
        return reloadDelay;
    }
}
