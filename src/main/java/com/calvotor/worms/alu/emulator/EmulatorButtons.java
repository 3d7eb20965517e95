package com.calvotor.worms.alu.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calvotor.worms.alu.R;

/**
 * The Genesis pad's buttons, each with a name and a default key code. A custom key code is stored
 * under "key_" and the button's name.
 */
public class EmulatorButtons {
	/**
	 * NAMES and DEFAULT_KEYS share an index, which is also the emulator's button number. Each name
	 * forms the stored key, e.g. "key_Up", so renaming a button loses its stored code.
	 */
	public static final String[] NAMES = {"Up", "Down", "Left", "Right", "A", "B", "C", "Start"};
	public static final int[] DEFAULT_KEYS = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S,
		KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_ENTER};

	/** The key code the game takes for the button: its default while "useDefaultInput" is on. */
	public static int getKey(Context context, int button) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// While this is on, stored custom codes are ignored but kept.
		if (prefs.getBoolean("useDefaultInput", true)) {
			return DEFAULT_KEYS[button];
		}
		// A button with no stored code falls back to its default.
		return prefs.getInt("key_" + NAMES[button], DEFAULT_KEYS[button]);
	}

	/** With "useDefaultInput" on, puts the stored key codes back to the defaults. */
	public static void resetInput(Activity activity, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With custom keys in use nothing is written and no toast is shown.
		if (prefs.getBoolean("useDefaultInput", true)) {
			SharedPreferences.Editor edit = prefs.edit();
			for (int i = 0; i < NAMES.length; i++) {
				edit.putInt("key_" + NAMES[i], DEFAULT_KEYS[i]);
			}
			edit.commit();
			Toast.makeText(activity, R.string.input_reset, Toast.LENGTH_SHORT).show();
		}
	}
}
