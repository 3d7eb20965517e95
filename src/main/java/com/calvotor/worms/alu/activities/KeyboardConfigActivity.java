package com.calvotor.worms.alu.activities;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvotor.worms.alu.emulator.EmulatorButtons;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom keys: a row a pad button with its key code. Picking a row marks it adjusting, and the
 * next key pressed is bound to it and stored; the custom keys are then in use.
 */
public class KeyboardConfigActivity extends ListActivity {
	private final List<KeyBinding> _bindings = new ArrayList<KeyBinding>();
	private ArrayAdapter<KeyBinding> _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i = 0; i < EmulatorButtons.NAMES.length; i++) {
			KeyBinding binding = new KeyBinding();
			binding.name = EmulatorButtons.NAMES[i];
			// Shows the key the game would take now, so with "useDefaultInput" on the rows show
			// the defaults, not the stored custom keys.
			binding.key = EmulatorButtons.getKey(this, i);
			_bindings.add(binding);
		}
		_adapter = new ArrayAdapter<KeyBinding>(this, android.R.layout.simple_list_item_1, _bindings);
		setListAdapter(_adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only one row adjusts at a time; picking another row moves the mark.
		for (KeyBinding binding : _bindings) {
			binding.adjusting = false;
		}
		_bindings.get(position).adjusting = true;
	}

	/** Takes the key before the list does, so that the arrows can be bound too. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		for (KeyBinding binding : _bindings) {
			// Only a key down binds, so the matching key up finds no row adjusting and goes on to
			// the list.
			if (binding.adjusting && event.getAction() == KeyEvent.ACTION_DOWN) {
				binding.adjusting = false;
				binding.key = event.getKeyCode();
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// Every row is stored, not just the changed one, so the rows still on their
				// defaults keep them once custom keys are in use.
				for (KeyBinding shown : _bindings) {
					edit.putInt("key_" + shown.name, shown.key);
				}
				edit.putBoolean("useDefaultInput", false).commit();
				_adapter.notifyDataSetChanged();
				// Consumed, so the list never acts on the key just bound, such as an arrow moving
				// the selection.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
