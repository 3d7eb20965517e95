/*
 * A process-wide singleton holding the application context rather than the caller's. load makes a
 * blocking GET of "/options" with the request's parameters and parses the body as JSON into
 * AdOptions. It returns the result in an Extras map under EXTRAS_AD_OPTIONS, where AdRequestTask
 * reads it.
 */
package com.telveza.ads.ad;

import android.content.Context;

import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.net.AdServerClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the ad server for the options of an ad request; call it off the main thread.
 */
public class AdExtrasLoader {
    public static final String EXTRAS_AD_OPTIONS = "AdManager.EXTRAS_AD_OTPIONS";

    private static AdExtrasLoader instance;

    private final Context context;

    private AdExtrasLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdExtrasLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdExtrasLoader(context);
        }
        return instance;
    }

    /**
     * A non-200 status, or a body that isn't JSON or lacks a "networks" array, comes out as the
     * thrown exception. An empty body also fails to parse.
     */
    public Extras load(AdParameters adParameters) throws Exception {
        String answer = AdServerClient.get(context, "/options", adParameters.toMap());
        Extras extras = new Extras();
        extras.extras.put(EXTRAS_AD_OPTIONS, new AdOptions(new JSONObject(answer)));
        return extras;
    }

    public static class Extras {
        private final Map<String, Object> extras = new HashMap<String, Object>();

        public Map<String, Object> getExtras() {
            return extras;
        }
    }
}
