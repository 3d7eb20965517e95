/*
 * Keeps one shared interstitial that fetches ad options from the server, walks the option's
 * networks through an AdRotator to preload or show an ad, forwards adapter callbacks to an
 * InterstitialListener and sends impression and click tracking. preloadAd locks further preloads
 * and starts an AdRequestTask. Its onCompleted stores the options, schedules the unlock after the
 * server's reload delay and builds the rotator. It then shows or preloads, depending on whether
 * showAd or preloadAd was called last. A failed preload moves on to the next network until
 * currentNetworkAsked reaches networksCount. options, adRotator, preloadAdapter and the two
 * counters are shared by all these paths.
 */
package com.telveza.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.AdParametersBuilder;
import com.telveza.ads.ad.AdSize;
import com.telveza.ads.ad.adapters.AdAdapter;
import com.telveza.ads.ad.adapters.AdAdapterListener;
import com.telveza.ads.ad.adapters.AdAdapterFactory;
import com.telveza.ads.ad.AdRotator;
import com.telveza.ads.ad.adapters.AdEvent;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.net.tasks.AdRequestTask;
import com.telveza.ads.net.tasks.AdRequestTask.TaskListener;
import com.telveza.ads.tracking.Track;
import com.telveza.ads.utils.Logger;
import com.telveza.ads.utils.ScreenUtils;
import com.telveza.ads.utils.TaskExecutor;

import java.util.Map;

public class Interstitial implements AdAdapterListener, TaskListener {
    /**
     * Interstitial error codes
     */
    public static enum ErrorCode {
        /**
         * NO_FILL is reported when no network produced an ad or adapter setup threw,
         * TOO_MANY_REQUESTS when preloadAd runs while locked, and SERVER_EXCEPTION when the
         * options request fails.
         */
        NO_FILL,
        TOO_MANY_REQUESTS,
        SERVER_EXCEPTION;

        @Override
        public String toString() {
            String errorStr;
            switch (this) {
                case NO_FILL:
                    errorStr = "No Fill";
                    break;
                case TOO_MANY_REQUESTS:
                    errorStr = "Too Many Requests";
                    break;
                case SERVER_EXCEPTION:
                    errorStr = "Server Exception";
                    break;
                // Every constant has its own case, so this branch is reached only if a constant is
                // added without one.
                default:
                    errorStr = "Unknown issue";
                    break;
            }
            return errorStr;
        }
    }

    public interface InterstitialListener {
        /**
         * Called when an interstitial ad has been received.
         */
        public void onAdLoaded(Ad ad);

        /**
         * Called when interstitial ad already successfully loaded and ready to show.
         */
        public void onAdReady(Ad ad);

        /**
         * Called if failed to load ad.
         */
        public void onAdLoadFailed(ErrorCode errorCode);

        /**
         * Called if failed to preload interstitial ad.
         */
        public void onAdReadyFailed(ErrorCode errorCode);

        /**
         * Called when user clicked on ad.
         */
        public void onAdClick(Ad ad);

        /**
         * Called when user closed ad.
         */
        public void onDismiss(Ad ad);
    }

    private static Interstitial instance;

    /**
     * The context is used only by the first call, but adParameters is replaced on every call, so
     * passing null later makes fetchAdParameters fall back to a typical "ir_game" builder.
     */
    public static synchronized Interstitial get(Context context, AdParameters adParameters) {
        if (instance == null) {
            instance = new Interstitial(context, adParameters);
        }
        instance.setAdParameters(adParameters);
        return instance;
    }

    private InterstitialListener listener;

    private Context mContext;
    private AdParameters adParameters;
    private AdOptions options;
    private AdRequestTask task;
    private AdRotator adRotator;
    /**
     * networksCount is the size of the options' network list; currentNetworkAsked counts preload
     * attempts since the last ready ad or the last exhausted round.
     */
    private int networksCount = 0;
    private int currentNetworkAsked = 0;
    /**
     * Set true by showAd and false by preloadAd; onCompleted reads it to decide between showing
     * and preloading once options arrive.
     */
    private boolean isRequestShow = false;
    /**
     * Adapter whose preload was started; showAd shows it and then clears it, so one preload is
     * shown at most once.
     */
    private AdAdapter preloadAdapter;

    /**
     * Set by preloadAd and cleared by reloadRunnable, by onFailed or when the server returns no
     * options.
     */
    private volatile boolean isLocked = false;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls get(), so
     * reloadRunnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(getClass().getName(), "unlocking interstitial preload");
            isLocked = false;
        }
    };

    private Interstitial(Context context, AdParameters adParameters) {
        this.mContext = context;
        this.adParameters = adParameters;
    }

    public void setAdParameters(AdParameters adParameters) {
        this.adParameters = adParameters;
    }

    /**
     * Start Interstitial Ad retrieving process
     */
    private void requestPreload() {
        Logger.debug(getClass().getName(), "requestPreload");
            // Without options nothing happens and no callback fires. The counter is raised before
            // the adapter is created, so an attempt that throws still counts toward networksCount.
            if (options != null) {
                try {
                    currentNetworkAsked++;
                    preloadAdapter = getAdapter(adRotator.nextAd());
                    preloadAdapter.preload();
                } catch (Exception e) {
                    // An exception here reports NO_FILL at once, without trying another network.
                    Logger.error(getClass().getName(), e);
                    if(listener!=null)
                        listener.onAdReadyFailed(ErrorCode.NO_FILL);
                }
            }
    }

    public void preloadAd() {
        Logger.debug(getClass().getName(), "preloadAd");
        this.isRequestShow = false;
        if (isLocked()) {
            if (listener != null) {
                listener.onAdReadyFailed(ErrorCode.TOO_MANY_REQUESTS);
            }
        } else {
            // The lock is set before the options request, so a second preloadAd() arriving before
            // onCompleted gets TOO_MANY_REQUESTS. onCompleted schedules the unlock, after the
            // server's reload delay; a failed request or one with no options unlocks at once.
            lockReload();
            // onCompleted and onFailed clear task, so each unlocked call after a finished request
            // fetches options again. The else branch runs only while an earlier request, such as
            // one started by showAd, is pending, and it preloads from options already held.
            if (task == null) {
                task = new AdRequestTask(mContext, fetchAdParameters(), this);
                TaskExecutor.getInstance().execute(task);
            } else {
                requestPreload();
            }
        }
    }

    /**
     * Returns a copy of the parameters in which SMART_BANNER is replaced by an interstitial size
     * that fits the current orientation. For example, landscape 1280x800 gives 1024x768, landscape
     * 800x480 gives 480x320, and portrait 720x1280 gives 320x480 because 720 < 768. Screens below
     * the smaller size keep SMART_BANNER.
     */
    private AdParameters fetchAdParameters() {
        if (adParameters == null) {
            adParameters = AdParametersBuilder.createTypicalBuilder(mContext, "ir_game").build();
        }

        AdSize adSize = adParameters.getSize();

        if (AdSize.SMART_BANNER.equals(adSize)) {
            double screenWidth = ScreenUtils.getScreenWidth(mContext);
            double screenHeight = ScreenUtils.getScreenHeight(mContext);

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenWidth >= 1024 && screenHeight >= 768) {
                    adSize = AdSize.INTERSTITIAL_1024x768;
                } else if (screenWidth >= 480 && screenHeight >= 320) {
                    adSize = AdSize.INTERSTITIAL_480x320;
                }
            } else {
                if (screenWidth >= 768 && screenHeight >= 1024) {
                    adSize = AdSize.INTERSTITIAL_768x1024;
                } else if (screenWidth >= 320 && screenHeight >= 480) {
                    adSize = AdSize.INTERSTITIAL_320x480;
                }
            }
        }

        return new AdParametersBuilder(adParameters)
                .setSize(adSize)
                .build();
    }

    /**
     * With options loaded, this shows the preloaded adapter or loads and shows the next network.
     * Without options, it starts a request unless one is pending, and onCompleted calls showAd
     * again because isRequestShow is true.
     */
    public void showAd() {
        Logger.debug(getClass().getName(), "showAd");
        this.isRequestShow = true;
        if (options != null) {
            if (preloadAdapter != null) {
                preloadAdapter.show();
            } else {
                try {
                    // Failures here are only logged; the listener is not told.
                    getAdapter(adRotator.nextAd()).loadAndShow();
                } catch (Exception e) {
                    Logger.error(getClass().getName(), e);
                }
            }
        } else if (task == null) {
            task = new AdRequestTask(mContext, fetchAdParameters(), this);
            TaskExecutor.getInstance().execute(task);
        }
        preloadAdapter = null;
    }

    private AdAdapter getAdapter(Ad ad) {
        // Each call builds a new adapter with the current parameters and this object as its
        // listener.
        return AdAdapterFactory.getInstance().createAdapter(mContext, ad, fetchAdParameters(), this);
    }

    /**
     * @returns listener or null
     */
    public InterstitialListener getListener() {
        return listener;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted(AdOptions options) {
        Logger.debug(getClass().getName(), "onCompleted");
        // Clearing task lets the next preloadAd or showAd start a new request.
        task = null;

        this.options = options;
        if(this.options != null) {
            networksCount = this.options.getNetworks().size();

            // The unlock is scheduled only if a preload locked; when options are null, the lock is
            // dropped at once in the else branch.
            if(isLocked())
                unlockReload(this.options.getReloadDelay());
        } else
            isLocked = false;

        // A new rotator replaces the previous one on every completed request.
        adRotator = AdRotator.create(this.options, fetchAdParameters(), mContext, "interstitial");
        if(isRequestShow)
            showAd();
        else       
            requestPreload();
    }

    @Override
    public void onFailed(Throwable e) {
        Logger.debug(getClass().getName(), "onFailed");
        e.printStackTrace();
        task = null;
        // Unlocking at once lets the caller retry right away after a server failure.
        isLocked = false;
        if(listener!=null)
        	listener.onAdLoadFailed(ErrorCode.SERVER_EXCEPTION);
    }

    /**
     * Example: an ad named n with keys [a, b] adds network=n, request_type=interstitial, reg1=a
     * and reg2=b. A null ad or map leaves the map untouched, and the map must accept put.
     */
    protected void addRegParams(Map<String, String> params, Ad ad) {
        if (ad != null && params != null) {
            params.put("network", ad.getName());
            params.put("request_type", "interstitial");

            int index = 1;
            for (String key : ad.getKeys()) {
                params.put("reg" + index, key);
                index++;
            }
        }
    }

    /**
     * Clicks are sent as raw params and also as a CLICK event, whereas impressions only record an
     * event.
     */
    private void sendClick(Map<String, String> params) {
        Log.d(getClass().getName(), "click params: " + params);
        Track.getInstance(mContext).sendParams(params);
        Track.getInstance(mContext).trackEvent(Track.EventType.CLICK, params);
    }

    private void sendImpression(Map<String, String> params) {
        Log.d(getClass().getName(), "impression params: " + params);
        Track.getInstance(mContext).trackEvent(Track.EventType.IMPRESSION, params);
    }

    @Override
    public void onAdReceived(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReceived");
        Ad ad = event.getAd();
        if(listener!=null)
            listener.onAdLoaded(ad);

        // Tracking parameters are rebuilt at this point, so they carry the size chosen for the
        // current orientation.
        Map<String, String> params = fetchAdParameters().toMap();
        addRegParams(params, ad);
        sendImpression(params);
    }

    @Override
    public void onAdReceiveFailed(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReceiveFailed");
        if(listener!=null) {
        	Logger.debug(getClass().getName(), "listener != null ONFAIL");
            listener.onAdLoadFailed(ErrorCode.NO_FILL);
        } else
        	Logger.debug(getClass().getName(), "listener == null ONFAIL");
       

        // The failed ad is marked in the rotator, but unlike onAdReadyFailed no further network is
        // tried here.
        if (options != null) {
        	Logger.debug(getClass().getName(), "options != null ONFAIL");
            adRotator.markFailed(event.getAd());
        } else
        	Logger.debug(getClass().getName(), "options == null");
    }

    @Override
    public void onAdReady(AdEvent event) {
        Logger.debug(getClass().getName(), "onAdReady - networksCount = " + networksCount + " ; currentNetworkAsked = " + currentNetworkAsked);
        // Resetting lets the next preload round try every network again.
        currentNetworkAsked = 0;
        if(listener!=null && event!=null)
            listener.onAdReady(event.getAd());
    }

    @Override
    public void onAdReadyFailed(AdEvent event, String errorMessage) {
        Logger.debug(getClass().getName(), "onAdReadyFailed - networksCount = " + networksCount + " ; currentNetworkAsked = " + currentNetworkAsked);

        if (options != null) {
            adRotator.markFailed(event.getAd());
        }

        // Example with 3 networks: the first preload sets the count to 1, and its failure (1 < 3)
        // preloads the next network, making it 2, then 3. The third failure (3 <= 3) reports
        // NO_FILL and resets the count. After destroy, networksCount is 0, so the first failure
        // reports straight away.
        if (networksCount <= currentNetworkAsked) {
            if(listener!=null)
                listener.onAdReadyFailed(ErrorCode.NO_FILL);

            currentNetworkAsked = 0;
        } else {
            requestPreload();
        }
    }

    @Override
    public void onClick(AdEvent event) {
        Logger.debug(getClass().getName(), "onClick");
        if(listener!=null && event!=null)
            listener.onAdClick(event.getAd());

        Map<String, String> params = fetchAdParameters().toMap();
        // The click is still tracked when event is null, only without the ad's params.
        addRegParams(params, event != null ? event.getAd() : null);
        sendClick(params);
    }

    @Override
    public void onDismiss(AdEvent event) {
        if(listener!=null && event!=null)
            listener.onDismiss(event.getAd());
    }

    /**
     * Removing the pending runnable first means only the latest delay, in milliseconds, decides
     * when preloading unlocks.
     */
    private void unlockReload(long delay) {
        Logger.debug(getClass().getName(), "unlockReload -> delay " + delay);
        if (handler != null) {
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, delay);
        }
    }

    private void lockReload() {
    	Logger.debug(getClass().getName(), "lockReload");
        isLocked = true;
    }

    private boolean isLocked() {
        return isLocked;
    }

    /**
     * The singleton stays alive, and the listener is kept. With task and options cleared, the next
     * preloadAd or showAd fetches options again.
     */
    public void destroy() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        currentNetworkAsked = 0;
        networksCount = 0;
        options = null;
        AdAdapterFactory.getInstance().removeListener(this);
        preloadAdapter = null;
    }
}
