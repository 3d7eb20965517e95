package com.telveza.ads.ad.adapters;

import android.content.Context;

import com.telveza.ads.ad.models.Ad;

/**
 * One network's ad. It reports to its listener until AdAdapterFactory.removeListener clears it.
 */
public abstract class AdAdapter {
    protected final Context context;
    protected final Ad ad;
    /**
     * Volatile, so a listener cleared by removeListener is seen on the thread that reports. It may
     * be null after that.
     */
    protected volatile AdAdapterListener listener;

    protected AdAdapter(Context context, Ad ad, AdAdapterListener listener) {
        this.context = context;
        this.ad = ad;
        this.listener = listener;
    }

    public abstract void preload();

    public abstract void show();

    public abstract void loadAndShow();
}
