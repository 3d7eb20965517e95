package com.telveza.ads.ad.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.models.Ad;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AdAdapterFactory {
    private static AdAdapterFactory instance;

    /**
     * Weak keys, so an adapter dropped elsewhere leaves the set and is not kept alive just for
     * removeListener.
     */
    private final Set<AdAdapter> adapters = Collections.newSetFromMap(new WeakHashMap<AdAdapter, Boolean>());

    public static synchronized AdAdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdAdapterFactory();
        }
        return instance;
    }

    /**
     * A full-screen ad of the network, or null for no ad.
     */
    public AdAdapter createAdapter(Context context, Ad ad, AdParameters adParameters, AdAdapterListener listener) {
        // Same as passing a null container: full screen.
        return createAdapter(context, null, ad, adParameters, listener);
    }

    public AdAdapter createVideoAdapter(Context context, Ad ad, AdParameters adParameters, AdAdapterListener listener) {
        return createAdapter(context, null, ad, adParameters, listener);
    }

    /**
     * An ad of the network shown inside container, or full screen when it is null; null for no ad.
     */
    public synchronized AdAdapter createAdapter(Context context, ViewGroup container, Ad ad,
                                                AdParameters adParameters, AdAdapterListener listener) {
        // No network, no adapter.
        if (ad == null) {
            return null;
        }
        AdAdapter adapter = new NetworkAdapter(context, container, ad, listener);
        adapters.add(adapter);
        return adapter;
    }

    /**
     * The adapters made for this listener stop calling it.
     */
    public synchronized void removeListener(AdAdapterListener listener) {
        // Synchronized with createAdapter, so the set does not change during the loop.
        for (AdAdapter adapter : adapters) {
            // Matched by identity, not equals.
            if (adapter.listener == listener) {
                adapter.listener = null;
            }
        }
    }
}
