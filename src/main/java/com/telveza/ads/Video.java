/*
 * Base class for a full-screen video ad that is also the listener of its own adapters. start
 * stores the context and parameters, and isStarted turns true once a context is set. showAd uses a
 * preloaded adapter if there is one, else the subclass's doShow. A failed callback asks doShow
 * again while currentNetworkAsked is below networksCount, else it ends the round in onFailed. A
 * received or ready ad resets the counter. Within this class currentNetworkAsked is only reset,
 * and networksCount is never changed.
 */
package com.telveza.ads;

import android.content.Context;

import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.adapters.AdAdapter;
import com.telveza.ads.ad.adapters.AdAdapterListener;
import com.telveza.ads.ad.adapters.AdEvent;
import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.net.NetworkException;
import com.telveza.ads.utils.BackgroundTask;
import com.telveza.ads.utils.Logger;

import java.net.HttpURLConnection;

/**
 * A full-screen video ad. Once started it fetches its options, then preloads or shows the ad that
 * doShow picks, going on to the next network when one fails.
 */
public abstract class Video implements AdAdapterListener {
    protected String requestType;
    protected AdOptions opts;
    protected BackgroundTask task;
    protected Context mContext;
    protected AdParameters adParameters;
    protected boolean showRequested = false;
    protected int networksCount = 0;
    protected int currentNetworkAsked = 0;
    protected AdAdapter preloadAdapter;

    public void start(Context context, AdParameters adParameters) {
        this.mContext = context;
        this.adParameters = adParameters;
    }

    public boolean isStarted() {
        return mContext != null;
    }

    protected abstract void doShow();

    /**
     * Shows the preloaded ad, once, or loads and shows one.
     */
    public void showAd() {
        showRequested = true;
        // Clearing the field before showing means a preloaded ad is shown at most once. A second
        // showAd goes to doShow.
        AdAdapter adapter = preloadAdapter;
        preloadAdapter = null;
        if (adapter != null) {
            adapter.show();
        } else {
            doShow();
        }
    }

    /**
     * Logs under the subclass's name, drops the task and resets the counter, so the next round
     * starts from the first network.
     */
    protected void onFailed(Throwable throwable) {
        Logger.error(getClass().getName(), throwable);
        task = null;
        currentNetworkAsked = 0;
    }

    /**
     * Once every network has been asked, the round ends in onFailed.
     */
    private void nextNetwork() {
        // With networksCount 3 and currentNetworkAsked 3, the round ends with a NetworkException
        // carrying 204. With networksCount still 0, the first failure ends it at once.
        if (currentNetworkAsked < networksCount) {
            doShow();
        } else {
            onFailed(new NetworkException(HttpURLConnection.HTTP_NO_CONTENT));
        }
    }

    @Override
    public void onAdReceived(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReceived");
        // A success resets the counter so a later round asks every network again.
        currentNetworkAsked = 0;
    }

    @Override
    public void onAdReceiveFailed(AdEvent event) {
        nextNetwork();
    }

    @Override
    public void onAdReady(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReady");
        currentNetworkAsked = 0;
    }

    @Override
    public void onAdReadyFailed(AdEvent event, String errorMessage) {
        nextNetwork();
    }

    @Override
    public void onClick(AdEvent event) {
        Logger.debug(getClass().getName(), "onClick");
    }

    @Override
    public void onDismiss(AdEvent event) {
        Logger.debug(getClass().getName(), "onDismiss");
    }
}
