/*
 * Opens SettingsActivity the way the game's menu does. It launches EmuActivity, clicks the
 * settings item and builds the intent that the click started. Each test then checks a setting's
 * effect on preferences, on the key map in EmulatorView and Emulator, or on what a later launch()
 * loads. Shared preferences persist across launches within a test, which is how a choice made in
 * settings reaches the next game start.
 */
package com.calvotor.worms.alu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.calvotor.worms.alu.AppTest;
import com.calvotor.worms.alu.R;
import com.calvotor.worms.alu.emulator.EmulatorButtons;
import com.calvotor.worms.alu.emulator.EmulatorView;
import com.droidhits.genesisdroid.Emulator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivityTest extends AppTest {
	/**
	 * The application's default preferences, the store both activities read, so tests can set or
	 * check values directly.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Settings as the game's menu opens it. */
	private SettingsActivity openSettings() throws Exception {
		EmuActivity game = launch().get();
		shadowOf(game).clickMenuItem(R.id.menuSettings);
		// Building from the started intent keeps any extras the game put into it.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Clicks the setting and builds the screen that it starts. */
	private <T extends Activity> T click(SettingsActivity settings, String key, Class<T> type) {
		// performClick needs the preference screen. The started intent must name the expected
		// class before that screen is built.
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void settingsShowTheRomFolder() throws Exception {
		Preference romDir = openSettings().findPreference("prefRomDir");
		assertEquals(Environment.getExternalStorageDirectory() + "/Genesis/roms", romDir.getSummary());
	}

	@Test
	public void inputChoosesCustomKeysForTheNextLoadInputs() throws Exception {
		SettingsActivity settings = openSettings();
		// key_A is set to Q while default input is still on, so the custom value is stored but not
		// yet in use.
		prefs.edit().putInt("key_A", KeyEvent.KEYCODE_Q).commit();
		InputConfigActivity input = click(settings, "bntInputPref", InputConfigActivity.class);
		CheckBox useDefault = find(input.findViewById(android.R.id.content), CheckBox.class);
		// The first launch left useDefaultInput on, so the box starts checked.
		assertTrue(useDefault.isChecked());
		useDefault.performClick();
		// Unchecking leaves the current key map alone, so index 4 keeps its default. Only the next
		// launch reads the custom keys, which turns index 4 into Q.
		assertEquals(EmulatorButtons.DEFAULT_KEYS[4], EmulatorView.keyCodes[4]);
		launch();
		assertEquals(KeyEvent.KEYCODE_Q, EmulatorView.keyCodes[4]);
	}

	@Test
	public void customKeysDriveThePadAfterTheSettings() throws Exception {
		SettingsActivity settings = openSettings();
		KeyboardConfigActivity keys = click(settings, "bntCustomKeys", KeyboardConfigActivity.class);
		// Rows 4 and 5 are selected, each followed by the key to bind. The row text then shows
		// that row 5 is B bound to W.
		shadowOf(keys.getListView()).performItemClick(4);
		keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		shadowOf(keys.getListView()).performItemClick(5);
		keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		assertEquals("Key: B | Code: " + KeyEvent.KEYCODE_W, keys.getListView().getItemAtPosition(5).toString());

		EmuActivity game = launch().get();
		shadowOf(game).callOnActivityResult(2, Activity.RESULT_OK, null);
		settle();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		// A and S are no longer bound to any pad button, so the pad stays 0.
		assertEquals("the old keys", 0, Emulator.pad);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		// Q and W are bound to rows 4 and 5, so pressing both sets pad bits 4 and 5, which gives
		// 16 | 32 = 48.
		assertEquals(1 << 4 | 1 << 5, Emulator.pad);
	}

	@Test
	public void defaultKeysPutEveryButtonBack() throws Exception {
		// Default input is switched off and Start is moved to Q, so the reset has something to
		// undo.
		prefs.edit().putBoolean("useDefaultInput", false).putInt("key_Start", KeyEvent.KEYCODE_Q).commit();
		SettingsActivity settings = openSettings();
		settings.findPreference("bntDefaultEmpty").performClick(settings.getPreferenceScreen());
		// Each button name maps to the key key_<name>, and its value must equal the default at the
		// same index.
		for (int i = 0; i < EmulatorButtons.NAMES.length; i++) {
			assertEquals(EmulatorButtons.DEFAULT_KEYS[i], prefs.getInt("key_" + EmulatorButtons.NAMES[i], 0));
		}
		assertEquals(settings.getString(R.string.input_reset), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoSaveWarnsWithGameGenieAndIsLoadedOnlyWithout() throws Exception {
		SettingsActivity settings = openSettings();
		CheckBoxPreference autoSave = (CheckBoxPreference) settings.findPreference("enableAutosave");
		// With Game Genie off, checking and then unchecking auto-save shows no toast. With Game
		// Genie on, checking still succeeds but shows the warning.
		autoSave.performClick(settings.getPreferenceScreen());
		assertEquals(0, ShadowToast.shownToastCount());
		autoSave.performClick(settings.getPreferenceScreen());
		prefs.edit().putBoolean("useGameGenie", true).commit();
		autoSave.performClick(settings.getPreferenceScreen());
		assertTrue(autoSave.isChecked());
		assertEquals("Cannot auto load with game genie enabled, will still auto save.", ShadowToast.getTextOfLatestToast());

		ActivityController<EmuActivity> game = launch();
		// Frame 7 is saved when the game pauses. A launch with Game Genie on must leave the frame
		// at 0, so the saved state is not loaded. A launch with it off brings 7 back.
		Emulator.frame = 7;
		game.pause();
		launch();
		assertEquals("saved, not loaded", 0, Emulator.frame);
		prefs.edit().putBoolean("useGameGenie", false).commit();
		launch();
		assertEquals(7, Emulator.frame);
	}

	@Test
	public void backAsksThenCloseReturnsOk() throws Exception {
		SettingsActivity settings = openSettings();
		// Back returns true and opens a confirmation instead of finishing. Only its positive
		// button sets RESULT_OK and finishes.
		assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.reset_game_message), shadowOf(dialog).getTitle());
		assertFalse(settings.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void crashIsLoggedAndHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This recording handler is installed before settings opens. The app's own handler,
		// installed while the activities start, must log each crash and then hand it on to this
		// one.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			openSettings();
			IllegalStateException crash = new IllegalStateException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get(0));
			// The log under the CrashReportHandler tag must include the exception's class and
			// message.
			assertTrue(ShadowLog.getLogsForTag("CrashReportHandler").get(0).msg.contains("IllegalStateException: boom"));
		} finally {
			// Restoring the earlier handler keeps the app's handler from carrying over into later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
