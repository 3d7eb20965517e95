/*
 * Shows one checkbox as the whole screen, bound to the "useDefaultInput" preference. It starts
 * from the stored value, and each toggle is written back at once, so EmulatorButtons.getKey sees
 * the choice on its next read.
 */
package com.calvotor.worms.alu.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvotor.worms.alu.R;

/**
 * Where the player chooses between the default keys and the custom keys ("useDefaultInput").
 */
public class InputConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		CheckBox useDefault = new CheckBox(this);
		useDefault.setText(R.string.use_default_input);
		// Falls back to true, as EmulatorButtons does, so an unset preference means the default
		// keys in both places.
		useDefault.setChecked(prefs.getBoolean("useDefaultInput", true));
		useDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean("useDefaultInput", isChecked).commit();
			}
		});
		setContentView(useDefault);
	}
}
