package com.calvotor.worms.alu.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.droidhits.genesisdroid.Emulator;
import com.calvotor.worms.alu.emulator.EmulatorButtons;
import com.calvotor.worms.alu.emulator.EmulatorView;

/**
 * The app's settings, on the default SharedPreferences, and what the running game takes from them.
 */
public class Preferences {
	/** The state slot after the menu's 0-9. */
	private static final int AUTO_SAVE_SLOT = 10;
	/**
	 * Cached by loadPrefs. Until it runs, both stay false, so DoAutoLoad and DoAutoSave do
	 * nothing.
	 */
	private static boolean _autoSave = false;
	private static boolean _gameGenie = false;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getCountStart(Context context) {
		return prefs(context).getInt("countStart", 0);
	}

	public static void setCountStart(Context context, int count) {
		prefs(context).edit().putInt("countStart", count).commit();
	}

	public static boolean getFlagAdvertising(Context context) {
		return prefs(context).getBoolean("flagAdvertising", false);
	}

	public static void setFlagAdvertising(Context context, boolean flag) {
		prefs(context).edit().putBoolean("flagAdvertising", flag).commit();
	}

	public static String getRomDir(Context context) {
		// Without a stored setting, the path is the external storage root plus "/Genesis/roms".
		return prefs(context).getString("prefRomDir", Environment.getExternalStorageDirectory() + "/Genesis/roms");
	}

	/** Reads the settings that the running game uses. */
	public static void loadPrefs(Activity activity, Context context) {
		_autoSave = prefs(context).getBoolean("enableAutosave", false);
		_gameGenie = prefs(context).getBoolean("useGameGenie", false);
	}

	/** Gives the running game the key code of each pad button. */
	public static void loadInputs(Activity activity, Context context) {
		for (int i = 0; i < EmulatorView.keyCodes.length; i++) {
			// EmulatorView reads only this array, so call this again after the key settings
			// change, or the game keeps the old codes.
			EmulatorView.keyCodes[i] = EmulatorButtons.getKey(context, i);
		}
	}

	/** Game Genie codes change the game, so its auto-save is not loaded while they are on. */
	public static void DoAutoLoad(Context context) {
		// Slot 10 keeps the auto-save apart from the menu's slots 0-9.
		if (_autoSave && !_gameGenie) {
			Emulator.loadState(AUTO_SAVE_SLOT);
		}
	}

	public static void DoAutoSave(Context context) {
		// Only the load is held back by Game Genie; saving still happens.
		if (_autoSave) {
			Emulator.saveState(AUTO_SAVE_SLOT);
		}
	}
}
