/*
 * Checks the ad library as the game uses it, against a test ad server. Setup starts that server
 * with a 30-second reload delay and two networks, the first with keys reg-a1 and reg-a2. A
 * full-screen ad shows as an AlertDialog whose custom area holds a TextView naming the network.
 * The tests read that view, the requests the server logged, and the error codes the interstitial
 * reports to a recording listener.
 */
package com.telveza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotor.worms.alu.AppTest;
import com.calvotor.worms.alu.activities.EmuActivity;
import com.telveza.ads.ad.AdParametersBuilder;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.net.NetworkException;
import com.telveza.ads.views.BannerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AdsTest extends AppTest {
	/**
	 * The query parts that the banner's options request must carry.
	 */
	private static final String APP = "app=worms-alu&aff=aff-1&market=google&size=SMART_BANNER";

	/** What the interstitial told its listener. */
	private final List<Object> told = new ArrayList<Object>();
	private final Interstitial.InterstitialListener recorder = new Interstitial.InterstitialListener() {
		public void onAdLoaded(Ad ad) {
		}

		public void onAdReady(Ad ad) {
		}

		public void onAdLoadFailed(Interstitial.ErrorCode errorCode) {
			told.add(errorCode);
		}

		public void onAdReadyFailed(Interstitial.ErrorCode errorCode) {
			told.add(errorCode);
		}

		public void onAdClick(Ad ad) {
		}

		public void onDismiss(Ad ad) {
		}
	};

	/** The ad network stand-in's surface in a full-screen ad. */
	private static TextView shown(AlertDialog ad) {
		// The network's view is the first child of the dialog's custom container.
		return (TextView) ((ViewGroup) ad.findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void interstitialShowsWhenReadyAndTracksImpressionAndClick() throws Exception {
		launch();
		// Launching alone shows the interstitial, so the latest dialog is the ad.
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		TextView text = shown(ad);
		assertEquals("Ad: network-a", text.getText());
		// The impression must carry the network's keys as reg1 and reg2 in order, along with the
		// publisher and the placement.
		String impression = requests("/track/impression", "request_type=interstitial").get(0);
		assertTrue(impression, impression.contains("reg1=reg-a1")
				&& impression.contains("reg2=reg-a2") && impression.contains("pub=calvotor") && impression.contains("placement=ir_game"));
		text.performClick();
		settle();
		assertTrue(requests("/track/click").get(0).contains("network=network-a"));
		// One click gives exactly one /params post, the extra call a click makes besides its track
		// event.
		assertEquals(1, requests("/params").size());
	}

	@Test
	public void secondPreloadWithinTheReloadDelayIsRefused() throws Exception {
		EmuActivity activity = launch().get();
		SDKManager.get().setInterstitialListener(activity, recorder);
		// Start-up has already loaded an ad, so a second preload inside the 30-second delay is
		// refused at once. The refusal arrives before any looper step.
		SDKManager.get().preloadFullscreenAd(activity);
		assertEquals(Interstitial.ErrorCode.TOO_MANY_REQUESTS, told.get(0));
	}

	@Test
	public void unfilledNetworksEndInNoFillAndAServerDownInServerException() throws Exception {
		// A zero delay allows repeated preloads. Networks listed without keys must end in a single
		// NO_FILL, not one code per network.
		startServer(0, "network-a", "network-b", "network-c");
		EmuActivity activity = launch().get();
		SDKManager.get().setInterstitialListener(activity, recorder);
		SDKManager.get().preloadFullscreenAd(activity);
		settle();
		assertEquals(Interstitial.ErrorCode.NO_FILL, told.get(0));
		assertEquals(1, told.size());
		// With the server stopped, every later preload reports SERVER_EXCEPTION, the second one as
		// well as the first.
		server.stop();
		SDKManager.get().preloadFullscreenAd(activity);
		settle();
		assertEquals(Interstitial.ErrorCode.SERVER_EXCEPTION, told.get(1));
		SDKManager.get().preloadFullscreenAd(activity);
		settle();
		assertEquals(Interstitial.ErrorCode.SERVER_EXCEPTION, told.get(2));
	}

	@Test
	public void bannerAsksWithTheAppsParametersAndShowsItsAd() throws Exception {
		EmuActivity activity = launch().get();
		// The banner's options request is told apart from the interstitial's by its placement.
		String banner = requests("/options", "placement=banner_game").get(0);
		assertTrue(banner, banner.contains(APP)
				&& banner.contains("created_date=2026-08-01") && banner.contains("pub=calvotor"));
		BannerView view = find(activity.findViewById(android.R.id.content), BannerView.class);
		assertEquals("Ad: network-a", ((TextView) view.getChildAt(0)).getText());
	}

	@Test
	public void appWallButtonOpensTheAppWall() throws Exception {
		EmuActivity activity = launch().get();
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(2)).getChildAt(1).performClick();
		// The second button of the row must start a VIEW intent to the server's appwall path, with
		// the publisher in the query.
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wall.getAction());
		assertTrue(wall.getDataString(), wall.getDataString().startsWith("http://127.0.0.1:8089/appwall?")
				&& wall.getDataString().contains("pub=calvotor"));
	}

	@Test
	public void rewardedVideoPreloadsAndShowsOrFailsWithNoNetwork() throws Exception {
		EmuActivity activity = launch().get();
		RewardedVideo video = RewardedVideo.get();
		assertTrue(video.isStarted());
		video.preloadAd(false);
		settle();
		// Three options requests: the two that start-up makes, plus this preload.
		assertEquals(3, requests("/options").size());
		assertTrue(video.preloadAdapter != null);
		video.showAd();
		assertEquals("Ad: network-a", shown(ShadowAlertDialog.getLatestAlertDialog()).getText());

		// Restarting the server with no networks and clearing the cached options forces a new
		// request. Its failure must clear the task and log a NetworkException under the class's
		// name.
		startServer(0);
		video.opts = null;
		video.preloadAd(false);
		settle();
		assertNull(video.task);
		boolean failed = false;
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(RewardedVideo.class.getName())) {
			failed |= log.throwable instanceof NetworkException;
		}
		assertTrue(failed);
	}

	@Test
	public void startsSendOpenAndEveryThirdAConversion() throws Exception {
		for (int i = 0; i < 4; i++) {
			launch();
		}
		for (int i = 0; i < 4; i++) {
			// Each of four launches sends its own numbered open event exactly once, while only two
			// conversion events go out.
			assertEquals(1, requests("/event/open_" + i).size());
		}
		assertEquals(2, requests("/event/conversion").size());
		assertTrue(requests("/event/conversion").get(0).contains("app=worms-alu"));
		// The flag reads as true when it is missing, so false here means that a start wrote it.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("flagAdvertising", true));
	}
}
