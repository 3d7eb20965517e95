package com.calvotor.worms.alu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvotor.worms.alu.activities.EmuActivity;
import com.telveza.ads.Interstitial;
import com.telveza.ads.RewardedVideo;
import com.telveza.ads.stub.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, for the start and the tests: a new process with external storage mounted, a
 * phone with no menu key, and the ad server stand-in where the app's setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AdServer server;

	@Before
	public void newProcess() throws Exception {
		// Writable storage by default. A test may change the state before launching.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With no menu key, the options menu lives in the action bar's overflow, found later as an
		// ActionMenuView.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// Clears these static singletons so each test starts with fresh ones, as a new process
		// would.
		for (Class<?> type : new Class<?>[] {Interstitial.class, RewardedVideo.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Default answer: two networks, the first with two keys. The tests expect network-a's ad
		// with reg1 and reg2.
		startServer(30000, "network-a:reg-a1,reg-a2", "network-b:reg-b1");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the server anew, answering with these networks. */
	protected void startServer(long reloadDelay, String... networks) throws Exception {
		// The old server must stop first, as the new one listens on the same port.
		if (server != null) {
			server.stop();
		}
		Context app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("com.telveza.ads.SERVER_URL");
		server = new AdServer(Uri.parse(url).getPort(), reloadDelay, networks);
	}

	protected static ActivityController<EmuActivity> launch() throws InterruptedException {
		ActivityController<EmuActivity> controller = Robolectric.buildActivity(EmuActivity.class).setup();
		settle();
		return controller;
	}

	/** Runs the main looper while background work comes back. */
	protected static void settle() throws InterruptedException {
		// 25 rounds of 20 ms, about half a second of real time for background threads. Each round
		// moves the main looper's clock 20 ms, so posted results and delayed messages run.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The requests that the server got on this path, with each of these parts, in any order. */
	protected List<String> requests(String path, String... having) {
		List<String> found = new ArrayList<String>();
		// Loops over a snapshot, so requests recorded during the loop are not seen.
		for (String request : server.requests.toArray(new String[0])) {
			// Requires the path followed by "?". So "/options" never matches "/optionsX", and a
			// request with no query never matches.
			boolean has = request.startsWith(path + "?");
			for (String part : having) {
				has &= request.contains(part);
			}
			if (has) {
				found.add(request);
			}
		}
		return found;
	}

	/**
	 * Depth-first, so it returns the first match in child order, or null when nothing matches.
	 */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
