/*
 * A BackgroundTask that loads an ad request's options through AdExtrasLoader. It hands the parsed
 * AdOptions or the failure to its TaskListener.
 */
package com.telveza.ads.net.tasks;

import android.content.Context;

import com.telveza.ads.ad.AdExtrasLoader;
import com.telveza.ads.ad.AdParameters;
import com.telveza.ads.ad.models.AdOptions;
import com.telveza.ads.utils.BackgroundTask;

/**
 * Asks the ad server for the options of an ad request.
 */
public class AdRequestTask extends BackgroundTask {
    public interface TaskListener {
        public void onCompleted(AdOptions options);

        public void onFailed(Throwable e);
    }

    private final Context context;
    private final AdParameters adParameters;
    private final TaskListener listener;

    /**
     * The listener is called with no null check, so it must not be null.
     */
    public AdRequestTask(Context context, AdParameters adParameters, TaskListener listener) {
        this.context = context;
        this.adParameters = adParameters;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground() throws Throwable {
        // Takes the options out of the Extras map by its key. The cast in onCompleted holds
        // because AdExtrasLoader.load stores an AdOptions there.
        return AdExtrasLoader.getInstance(context).load(adParameters).getExtras().get(AdExtrasLoader.EXTRAS_AD_OPTIONS);
    }

    @Override
    protected void onCompleted(Object result) {
        listener.onCompleted((AdOptions) result);
    }

    @Override
    protected void onFailed(Throwable throwable) {
        listener.onFailed(throwable);
    }
}
