/*
 * Keeps one sender per process for ad events. trackEvent posts to /track/ plus the lower-cased
 * type, for example /track/impression, and sendParams posts to /params. Both pass the caller's map
 * unchanged to AdServerClient, so the caller decides every query parameter.
 */
package com.telveza.ads.tracking;

import android.content.Context;

import com.telveza.ads.net.AdServerClient;

import java.util.Locale;
import java.util.Map;

/**
 * Sends an ad's impressions and clicks to the ad server, off the main thread.
 */
public class Track {
    public enum EventType {
        CLICK,
        IMPRESSION
    }

    private static Track instance;

    private final Context context;

    private Track(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Track getInstance(Context context) {
        if (instance == null) {
            instance = new Track(context);
        }
        return instance;
    }

    public void sendParams(Map<String, String> params) {
        AdServerClient.send(context, "/params", params);
    }

    public void trackEvent(EventType type, Map<String, String> params) {
        AdServerClient.send(context, "/track/" + type.name().toLowerCase(Locale.US), params);
    }
}
