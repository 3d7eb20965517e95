/*
 * Carries the network whose adapter raised an AdAdapterListener callback.
 */
package com.telveza.ads.ad.adapters;

import com.telveza.ads.ad.models.Ad;

public class AdEvent {
    private final Ad ad;

    public AdEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
