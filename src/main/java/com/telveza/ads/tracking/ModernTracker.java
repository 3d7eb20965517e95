/*
 * Keeps one tracker per process that sends each app event to AdServerClient on the /event/ path.
 * The enum overload lower-cases the constant's name and hands it to the string overload, so
 * CONVERSION becomes /event/conversion.
 */
package com.telveza.ads.tracking;

import android.content.Context;

import com.telveza.ads.net.AdServerClient;

import java.util.Locale;
import java.util.Map;

/**
 * Sends the app's own events to the ad server, off the main thread.
 */
public class ModernTracker {
    public enum TrackEvent {
        CONVERSION
    }

    private static ModernTracker instance;

    private final Context context;

    private ModernTracker(Context context) {
        // Holding the application context keeps the process-wide instance from pinning the
        // Activity it was first created with.
        this.context = context.getApplicationContext();
    }

    public static synchronized ModernTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ModernTracker(context);
        }
        return instance;
    }

    public void sendEvent(TrackEvent event, Map<String, String> params) {
        // Locale.US keeps the lower-casing the same on every device locale, so the path never
        // changes with the user's language.
        sendEvent(event.name().toLowerCase(Locale.US), params);
    }

    public void sendEvent(String event, Map<String, String> params) {
        AdServerClient.send(context, "/event/" + event, params);
    }
}
