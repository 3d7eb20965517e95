/*
 * Callbacks an AdAdapter makes as its ad is received or not, ready or not, clicked and dismissed.
 * Video implements each of them.
 */
package com.telveza.ads.ad.adapters;

public interface AdAdapterListener {
    public void onAdReceived(AdEvent event);

    public void onAdReceiveFailed(AdEvent event);

    public void onAdReady(AdEvent event);

    public void onAdReadyFailed(AdEvent event, String errorMessage);

    public void onClick(AdEvent event);

    public void onDismiss(AdEvent event);
}
