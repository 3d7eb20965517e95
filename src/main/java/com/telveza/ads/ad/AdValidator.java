/*
 * One shared validator. The context, parameters and request type play no part. Options pass when
 * they are not null and hold at least one network.
 */
package com.telveza.ads.ad;

import android.content.Context;

import com.telveza.ads.ad.models.AdOptions;

public class AdValidator {
    private static final AdValidator instance = new AdValidator();

    public static AdValidator getInstance(Context context) {
        return instance;
    }

    /**
     * Options are valid with at least one network.
     */
    public boolean isValid(AdParameters adParameters, AdOptions options, String requestType) {
        return options != null && !options.getNetworks().isEmpty();
    }
}
