package com.telveza.ads.ad;

import android.content.Context;

import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.ad.models.AdOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands out the networks of the options in turn, passing over those marked failed.
 */
public class AdRotator {
    private final List<Ad> ads = new ArrayList<Ad>();
    private final Set<Ad> failed = new HashSet<Ad>();
    private int next = 0;

    public static AdRotator create(AdOptions options, AdParameters adParameters, Context context, String requestType) {
        AdRotator rotator = new AdRotator();
        // Null options give an empty rotator, whose nextAd always returns null.
        if (options != null) {
            rotator.ads.addAll(options.getNetworks());
        }
        return rotator;
    }

    /**
     * @returns the next network not marked failed, or null when there is none
     */
    public synchronized Ad nextAd() {
        // At most one pass, so with every network failed it returns null instead of looping. An
        // empty list skips the loop, and the modulo never divides by zero.
        for (int i = 0; i < ads.size(); i++) {
            // With 3 networks and next at 4, one call asks index 1, then 2, then 0.
            Ad ad = ads.get(next++ % ads.size());
            if (!failed.contains(ad)) {
                return ad;
            }
        }
        return null;
    }

    public synchronized void markFailed(Ad ad) {
        // Ad does not override equals, so this marks that very object, and marks are never
        // cleared.
        failed.add(ad);
    }
}
