/*
 * Drives EmuActivity through Robolectric against real files in external storage. Each test checks
 * what start-up, the options menu, pause, resume or destroy leave behind: the copied game file and
 * folders, saved state files, preference flags, the player's AudioTrack state, the emulator
 * class's static fields and the requests the test ad server logged. Setup in AppTest runs before
 * each test, and launch() builds a fresh activity and lets background work come back.
 */
package com.calvotor.worms.alu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotor.worms.alu.AppTest;
import com.calvotor.worms.alu.R;
import com.calvotor.worms.alu.emulator.EmulatorView;
import com.calvotor.worms.alu.utils.AudioPlayer;
import com.droidhits.genesisdroid.Emulator;
import com.telveza.ads.views.BannerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

public class EmuActivityTest extends AppTest {
	/**
	 * Every expected file path below is built from this root.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	@Test
	public void firstStartCopiesAndLoadsTheGameUnderTheBannerAndButtons() throws Exception {
		EmuActivity activity = launch().get();
		File rom = new File(storage, "SegaEmulator/com.calvotor.worms.alu/worms.bin");
		// The emulator must be given the copied file under the package-named folder, not some
		// other path.
		assertEquals(rom, Emulator.rom);
		// All four folders must exist after the first start, not only the states folder that the
		// emulator is pointed at.
		for (String folder : new String[] {"roms", "states", "sram", "temp"}) {
			assertTrue(new File(storage, "Genesis/" + folder).isDirectory());
		}
		assertEquals(storage + "/Genesis/states", Emulator.statesDir);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("useDefaultInput", false));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof EmulatorView);
		BannerView banner = find(content.getChildAt(1), BannerView.class);
		// The banner is 50 dp tall; at density 1.0 that is 50 px, and at 1.5 it is 75 px.
		assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
		ViewGroup buttons = (ViewGroup) content.getChildAt(2);
		assertTrue(((ImageView) buttons.getChildAt(0)).getDrawable() != null && ((ImageView) buttons.getChildAt(1)).getDrawable() != null);
	}

	@Test
	public void aRomThatFailsToLoadLeavesTheScreenEmpty() throws Exception {
		File rom = new File(storage, "SegaEmulator/com.calvotor.worms.alu/worms.bin");
		// An empty file where the game belongs makes loading fail. mkdirs and createNewFile both
		// return true only when this test made them, so a leftover file fails here.
		assertTrue(rom.getParentFile().mkdirs() && rom.createNewFile());
		ActivityController<EmuActivity> controller = launch().pause();
		assertEquals(0, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void storageNotWritableAsksToRetryOrExit() throws Exception {
		// Read-only storage counts as not writable, so start-up shows the dialog and creates no
		// Genesis folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		EmuActivity activity = launch().get();
		AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("External Storage not mounted, are you in disk mode?", shadowOf(first).getMessage());
		assertFalse(new File(storage, "Genesis").exists());
		// Storage is made writable before retry so that the retry can create the folders. The
		// neutral button on the same dialog then finishes the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(new File(storage, "Genesis/temp").isDirectory());
		first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuSavesLoadsResetsAndOpensSettingsAndTheStore() throws Exception {
		EmuActivity activity = launch().get();
		((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(2)).getChildAt(0).performClick();
		settle();
		assertTrue(find(activity.getWindow().getDecorView(), ActionMenuView.class).isOverflowMenuShowing());
		// Frame 5 marks the state being saved. Reset must set it to 0, and loading slot 3 must
		// bring 5 back.
		Emulator.frame = 5;
		// Thirty seconds is the reload delay that setup passed to the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		shadowOf(activity).clickMenuItem(R.id.menuState3);
		shadowOf(activity).clickMenuItem(R.id.menuSaveState);
		settle();
		// Slot 3 writes a file named after the game file with the suffix gs3.
		assertTrue(new File(storage, "Genesis/states/worms.bin.gs3").exists());
		assertEquals("the banner's, the start's and the save's", 3, requests("/options").size());
		shadowOf(activity).clickMenuItem(R.id.menuResetGame);
		assertEquals(0, Emulator.frame);
		shadowOf(activity).clickMenuItem(R.id.menuLoadState);
		assertEquals(5, Emulator.frame);

		shadowOf(activity).clickMenuItem(R.id.download_emulator);
		assertEquals("market://details?id=com.melword.sega_emulator", shadowOf(activity).getNextStartedActivity().getDataString());
		String web = "http://play.google.com/store/apps/details?id=com.melword.sega_emulator";
		// With checkActivities on, starting an intent that nothing resolves throws, as on a device
		// without the store app. Only the web link gets a resolver, so this second click must fall
		// back to it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.download_emulator);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(R.id.menuSettings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening settings also finishes the game activity.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Reads the player's private static AudioTrack by reflection; null means the sound was
	 * released.
	 */
	private static AudioTrack track() throws Exception {
		Field track = AudioPlayer.class.getDeclaredField("_track");
		track.setAccessible(true);
		return (AudioTrack) track.get(null);
	}

	@Test
	public void pauseAndResumeFollowTheAudioSettingAndAutoSave() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enableAutosave", true).commit();
		ActivityController<EmuActivity> controller = launch();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
		controller.pause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track().getPlayState());
		// With auto-save on, pausing writes slot 10.
		assertTrue(new File(storage, "Genesis/states/worms.bin.gs10").exists());
		// With audio turned off before resume, the track must stay paused and not restart.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("audio", false).commit();
		controller.resume();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track().getPlayState());
	}

	@Test
	public void destroyReleasesTheBannerSoundAndEmulatorAndEmptiesTemp() throws Exception {
		ActivityController<EmuActivity> controller = launch();
		// The banner's first child is the view the adapter shows. It is kept so it can still be
		// clicked after destroy.
		TextView ad = (TextView) find(controller.get().findViewById(android.R.id.content), BannerView.class).getChildAt(0);
		File temp = new File(storage, "Genesis/temp/frame.tmp");
		assertTrue(temp.createNewFile());
		controller.pause().stop().destroy();
		// A click after destroy must send no /track/click.
		ad.performClick();
		settle();
		assertTrue(requests("/track/click").isEmpty());
		// Destroy must release the AudioTrack, clear Emulator.rom and delete the files in the temp
		// folder.
		assertNull(track());
		assertNull(Emulator.rom);
		assertFalse(temp.exists());
	}

	@Test
	public void rateUsOpensTheUrlUnlessEmpty() throws Exception {
		EmuActivity activity = launch().get();
		// An empty URL starts nothing; any other string is opened exactly as given.
		activity.rateUsCall("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.rateUsCall("https://rate.example/worms");
		assertEquals("https://rate.example/worms", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
