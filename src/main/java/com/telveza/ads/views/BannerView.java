/*
 * A FrameLayout that fetches ad options in the background, picks one ad through AdRotator, and
 * lets an adapter from AdAdapterFactory load and show that ad inside this view. loadAd starts an
 * AdRequestTask on TaskExecutor, and its result comes back to onCompleted or onFailed. The adapter
 * then reports through the AdAdapterListener methods, and only impressions and clicks are sent on
 * to Track. destroy cancels a pending request so its result never reaches onCompleted, and it
 * unregisters this view from the factory.
 */
package com.telveza.ads.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.AdRotator;
import com.telveza.ads.ad.adapters.AdAdapter;
import com.telveza.ads.ad.adapters.AdAdapterFactory;
import com.telveza.ads.ad.adapters.AdAdapterListener;
import com.telveza.ads.ad.adapters.AdEvent;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.net.tasks.AdRequestTask;
import com.telveza.ads.tracking.Track;
import com.telveza.ads.utils.Logger;
import com.telveza.ads.utils.TaskExecutor;

import java.util.Map;

/**
 * A banner: asks the ad server for options and shows the first network's ad inside itself.
 */
public class BannerView extends FrameLayout implements AdAdapterListener, AdRequestTask.TaskListener {
    /**
     * Set by loadAd and read later by onCompleted and track, so loadAd must run before either.
     */
    private AdParameters adParameters;
    private AdRequestTask task;
    private AdAdapter adapter;

    public BannerView(Context context) {
        super(context);
    }

    public void loadAd(AdParameters adParameters) {
        this.adParameters = adParameters;
        task = new AdRequestTask(getContext(), adParameters, this);
        TaskExecutor.getInstance().execute(task);
    }

    public void destroy() {
        // Cancelling only suppresses the callbacks; the request's work on the worker thread still
        // runs to its end.
        if (task != null) {
            task.cancel();
            task = null;
        }
        AdAdapterFactory.getInstance().removeListener(this);
        adapter = null;
    }

    @Override
    public void onCompleted(AdOptions options) {
        // Cleared first so a later destroy does not cancel a task that has already delivered its
        // result.
        task = null;
        Ad ad = AdRotator.create(options, adParameters, getContext(), "banner").nextAd();
        adapter = AdAdapterFactory.getInstance().createAdapter(getContext(), this, ad, adParameters, this);
        // The factory may return null, and then the banner stays empty.
        if (adapter != null) {
            adapter.loadAndShow();
        }
    }

    @Override
    public void onFailed(Throwable e) {
        task = null;
        Logger.error(getClass().getName(), e);
    }

    /**
     * Sends the event with the network's name and its keys as reg1, reg2, ... as Interstitial does.
     */
    private void track(Track.EventType type, Ad ad) {
        // Starts from the request's own parameters and adds the network and its keys. An ad with
        // keys k1 and k2 yields reg1=k1 and reg2=k2, in the order getKeys returns them.
        Map<String, String> params = adParameters.toMap();
        params.put("network", ad.getName());
        params.put("request_type", "banner");
        int index = 1;
        for (String key : ad.getKeys()) {
            params.put("reg" + index++, key);
        }
        // A click also posts the same map to /params, before the /track/click event.
        if (type == Track.EventType.CLICK) {
            Track.getInstance(getContext()).sendParams(params);
        }
        Track.getInstance(getContext()).trackEvent(type, params);
    }

    @Override
    public void onAdReceived(AdEvent event) {
        track(Track.EventType.IMPRESSION, event.getAd());
    }

    @Override
    public void onClick(AdEvent event) {
        track(Track.EventType.CLICK, event.getAd());
    }

    @Override
    public void onAdReceiveFailed(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReceiveFailed");
    }

    @Override
    public void onAdReady(AdEvent event) {
    }

    @Override
    public void onAdReadyFailed(AdEvent event, String errorMessage) {
    }

    @Override
    public void onDismiss(AdEvent event) {
    }
}
