package com.telveza.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telveza.ads.ad.AdParametersBuilder;
import com.telveza.ads.net.AdServerClient;

/**
 * The SDK's entry point for the app's activities. The full-screen ads go through the shared
 * Interstitial, with its typical parameters.
 */
public class SDKManager {
    private static SDKManager instance;

    /**
     * Synchronized so that two threads asking at once get the same instance.
     */
    public static synchronized SDKManager get() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    private Interstitial interstitial(Activity activity) {
        return Interstitial.get(activity, null);
    }

    /**
     * Starts the video ads with the activity and the app's parameters.
     */
    public void init(Activity activity) {
        // The parameters are built once here, with the placement from the app's "placement"
        // string.
        RewardedVideo.get().start(activity, AdParametersBuilder.createTypicalBuilder(activity).build());
    }

    /**
     * Makes the shared interstitial for the activity, if there is none yet.
     */
    public void onStart(Activity activity) {
        interstitial(activity);
    }

    /**
     * Releases what the SDK holds for the activity.
     */
    public void onStop(Activity activity) {
        // Every call goes through Interstitial.get with the activity given.
        interstitial(activity).destroy();
    }

    public void setInterstitialListener(Activity activity, Interstitial.InterstitialListener listener) {
        interstitial(activity).setListener(listener);
    }

    public void preloadFullscreenAd(Activity activity) {
        interstitial(activity).preloadAd();
    }

    public void showFullscreenAd(Activity activity) {
        interstitial(activity).showAd();
    }

    /**
     * Opens the ad server's app wall for the app's user. The flags and the listener are taken and
     * not acted on.
     */
    public void showAppWall(Activity activity, boolean flag, Object listener, boolean otherFlag) {
        // Null parameters, such as a missing string resource, are left out of the url.
        String url = AdServerClient.url(activity, "/appwall", AdParametersBuilder.createTypicalBuilder(activity).build().toMap());
        // startActivity throws ActivityNotFoundException when no app can view the url.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
