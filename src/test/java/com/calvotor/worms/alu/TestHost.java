package com.calvotor.worms.alu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telveza.ads.Interstitial;
import com.telveza.ads.RewardedVideo;
import com.telveza.ads.stub.AdServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part, for the start and the tests: the ad server stand-in where the app's setting
 * points, and the main looper run while background work comes back.
 */
public class TestHost {
	public static AdServer startServer(long reloadDelay, String... networks) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("com.telveza.ads.SERVER_URL");
		return new AdServer(Uri.parse(url).getPort(), reloadDelay, networks);
	}

	public static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	public static <T extends View> T find(View view, Class<T> type) {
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

	/** A new process: the SDK's shared full-screen ads start anew. */
	public static void newProcess() throws Exception {
		for (Class<?> type : new Class<?>[] {Interstitial.class, RewardedVideo.class}) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
