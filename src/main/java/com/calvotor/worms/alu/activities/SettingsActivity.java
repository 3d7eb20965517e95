/*
 * Shows the emulator's preference screen from the settings resource and wires up its custom
 * entries. These open the input and keyboard configuration screens, reset key bindings to the
 * defaults, warn about auto-load when Game Genie is on, and note which directory key is being
 * changed. While the activity lives it listens to its shared preferences, so each list
 * preference's summary shows its chosen entry; onStart fills those summaries once for the stored
 * keys. Back shows a dialog whose Close button sets RESULT_OK and finishes.
 */
package com.calvotor.worms.alu.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calvotor.worms.alu.R;
import com.calvotor.worms.alu.emulator.EmulatorButtons;
import com.calvotor.worms.alu.preferences.Preferences;
import com.calvotor.worms.alu.utils.CrashReportHandler;

import java.util.Map;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String LOG_TAG = "SettingsActivity";
	private ProgressDialog _progressDialog = null;
	/**
	 * Preference key of the directory being chosen; the "prefRomDir" click handler sets it.
	 */
	private String _dirKeyChanging = "prefRomDir";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		CrashReportHandler.attach(this);
		//load preferences...
		addPreferencesFromResource(R.layout.settings);
		
		Preference customPref = findPreference("bntInputPref");
			// Each click handler returns true to mark the click as handled.
			customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    		@Override
		    		public boolean onPreferenceClick(Preference preference) {
		    		try {
		    			Intent intent = new Intent(SettingsActivity.this,
		    				InputConfigActivity.class);
		               // Request code 3 matches the INPUT_CONFIG branch in onActivityResult.
		               startActivityForResult(intent, 3);
		    			} catch (Exception ex) {
		    			Log.e(LOG_TAG, "EXCEPTION: " + ex.toString());
		    		}
		    return true;
		    }
		});
				
		customPref = findPreference("bntDefaultEmpty");
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference preference) {
    			//here we have the default key binding reset...
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    			SharedPreferences.Editor edit = prefs.edit();
    			edit.putBoolean("useDefaultInput", true);
    			// useDefaultInput is committed synchronously before EmulatorButtons.resetInput is
    			// called.
    			edit.commit();
    			EmulatorButtons.resetInput(SettingsActivity.this, getApplicationContext());
    			return true;
    		}
		});
		
		customPref = findPreference("bntCustomKeys");
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference preference) {
    		try {
    			Intent intent = new Intent(SettingsActivity.this,
    				KeyboardConfigActivity.class);
               // onActivityResult has no branch for code 5, so a return from that screen is only
               // logged.
               startActivityForResult(intent, 5);
    			} catch (Exception ex) {
    				Log.e(LOG_TAG, "EXCEPTION: " + ex.toString());
    		}
    return true;
		    }	
		});
		
		CheckBoxPreference checkPref = (CheckBoxPreference) findPreference("enableAutosave");
		checkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The box toggles before this listener runs, so isChecked() gives the new state.
				// Both paths return false, and the box stays checked; the toast only warns when
				// useGameGenie is on.
				boolean checkValue = ((CheckBoxPreference)preference).isChecked();
				if (checkValue){
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					boolean enableGameGenie = preferences.getBoolean("useGameGenie", false);
					if (enableGameGenie){
						Toast.makeText(getApplicationContext(), "Cannot auto load with game genie enabled, will still auto save.", Toast.LENGTH_LONG).show();
						return false;
					}
				}
				return false;
			}
		});
		
		customPref = findPreference("prefRomDir");
		// The summary starts as the current ROM directory from Preferences.
		customPref.setSummary(Preferences.getRomDir(getApplicationContext()));
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		@Override
    		public boolean onPreferenceClick(Preference preference) {
    			_dirKeyChanging = "prefRomDir";
    		return true;
    		}
		});
		
		//add listener to handle summary changes to reflect new value
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		
		// Registered here and removed in onDestroy; the callback only refreshes the summaries of
		// list preferences.
		sp.registerOnSharedPreferenceChangeListener(this);

	}
	
	@Override
	public void onStart(){
		super.onStart();
		  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		  
		  // Every stored key is looked up, but only those matching a ListPreference on this screen
		  // get their entry as summary; keys with no preference here yield null, which instanceof
		  // skips.
		  final Map<String,?> keys = sharedPrefs.getAll();

          for(final String key : keys.keySet()) {  
              Preference connectionPref = findPreference(key);
              if (connectionPref instanceof ListPreference){
            	  ListPreference listPref = (ListPreference) connectionPref;
            	  connectionPref.setSummary(listPref.getEntry());
              }
          }

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
		                        String key) {
		 // Same summary refresh as onStart, for the single key that changed.
		 Preference connectionPref = findPreference(key);

		 if (connectionPref instanceof ListPreference) {
			 ListPreference listPref = (ListPreference) connectionPref;
		     connectionPref.setSummary(listPref.getEntry());
		 }
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult()");
		// Results for codes 3 and 6 are only logged.
		if (requestCode == 3) {
			Log.d(LOG_TAG, "onActivityResult(INPUT_CONFIG)");
		} else if (requestCode == 6){
			Log.d(LOG_TAG, "onActivityResult(DIR_SELECT)");
			
		}
	}

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
    	Log.d(LOG_TAG, "onKeyDown(" + keycode + ")");
		boolean retval;
    	// Back is intercepted: returning true stops the default close, and the dialog titled with
    	// reset_game_message finishes the activity with RESULT_OK only through its Close button.
    	switch (keycode) {
    	//handle back button...
        case KeyEvent.KEYCODE_BACK:
        	//need to return a result event...
        	new AlertDialog.Builder(SettingsActivity.this)
        	.setTitle( getString(R.string.reset_game_message) )
        	
        	.setPositiveButton( "Close", new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface arg0, int arg1) {
						 Intent intent = new Intent();
						 SettingsActivity.this.setResult(RESULT_OK, intent);
						 finish();
					 }
				 }).show();

        retval = true;
            break;
        default:
            retval = super.onKeyDown(keycode, e);
            break;
        }
        return retval;
    }
	
}
