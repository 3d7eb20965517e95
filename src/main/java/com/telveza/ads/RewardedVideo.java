/*
 * Keeps one shared rewarded-video object that loads ad options in the background through
 * PreloadTask, which reads them from AdExtrasLoader and validates them. The options are stored,
 * and the next network's ad is handed to a video adapter. doShow preloads that ad or loads and
 * shows it, depending on showRequested.
 */
package com.telveza.ads;

import android.content.Context;
import android.util.Log;

import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.adapters.AdAdapterFactory;
import com.telveza.ads.ad.AdRotator;
import com.telveza.ads.ad.AdValidator;
import com.telveza.ads.ad.AdExtrasLoader;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.net.NetworkException;
import com.telveza.ads.utils.Logger;
import com.telveza.ads.utils.BackgroundTask;
import com.telveza.ads.utils.TaskExecutor;

public class RewardedVideo extends Video {
    private static RewardedVideo instance;

    public static synchronized RewardedVideo get() {
        if (instance == null) {
            instance = new RewardedVideo();
        }
        return instance;
    }

    private RewardedVideo() {
        requestType = "video";
    }

    /**
     * Does nothing unless isStarted() is true. With options already held, it preloads the next
     * network at once; otherwise it starts a load unless one is pending.
     */
    public void preloadAd(boolean background) {
        if (isStarted()) {
            showRequested = false;
            if (opts == null) {
                if (task == null) {
                    task = new PreloadTask(mContext, adParameters, background);
                    TaskExecutor.getInstance().execute(task);
                }
            } else {
                doShow();
            }
        }
    }

    public class PreloadTask extends BackgroundTask {
        private Context context;
        private AdParameters adParameters;

        @Override
        protected Object doInBackground() throws Throwable {
            return loadOptions();
        }

        @Override
        protected void onCompleted(Object result) {
            deliverOptions((AdOptions) result);
        }

        public PreloadTask(Context context, AdParameters adParameters, boolean background) {
            this.context = context;
            this.adParameters = adParameters;
        }

        /**
         * Options that fail validation are not returned; a NetworkException is thrown instead.
         */
        protected AdOptions loadOptions() throws Exception {
            AdOptions options = (AdOptions) AdExtrasLoader.getInstance(context)
                    .load(adParameters)
                    .getExtras()
                    .get(AdExtrasLoader.EXTRAS_AD_OPTIONS);

            if (AdValidator.getInstance(context).isValid(adParameters, options, "video")) {
                return options;
            } else {
                throw new NetworkException(Integer.MAX_VALUE);
            }
        }

        protected void deliverOptions(AdOptions options) {
            Log.d(getClass().getName(), "onCompleted");
            onOptsLoaded(options);
        }

        @Override
        protected void onFailed(Throwable throwable) {
            // Failures go to the enclosing object's onFailed.
            RewardedVideo.this.onFailed(throwable);
        }
    }

    private void onOptsLoaded(AdOptions opts) {
        // Clearing task lets a later preloadAd start a new load.
        task = null;

        this.opts = opts;
        if (this.opts != null) {
            // Null options leave networksCount unchanged, and doShow still runs.
            networksCount = this.opts.getNetworks().size();
        }

        doShow();
    }

    @Override
    protected void doShow() {
        // Each call builds a new rotator from opts and takes its next ad. If the factory returns
        // no adapter, nothing is loaded.
        currentNetworkAsked++;
        Ad ad = AdRotator.create(opts, adParameters, mContext, "video").nextAd();
        Logger.debug(getClass().getName(), "doShow() showRequested = "+showRequested);

        preloadAdapter = AdAdapterFactory.getInstance().createVideoAdapter(mContext, ad, adParameters, this);
        if(preloadAdapter!=null) {
            if(showRequested)
                preloadAdapter.loadAndShow();
            else
                preloadAdapter.preload();

        } 
    }
}
