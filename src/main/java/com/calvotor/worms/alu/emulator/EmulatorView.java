package com.calvotor.worms.alu.emulator;

import android.app.Application;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.droidhits.genesisdroid.Emulator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view: its render thread steps and draws the emulator a frame at a time, and the keys
 * bound to the pad's buttons drive them.
 */
public class EmulatorView extends GLSurfaceView {
	/** Key code of each pad button, in EmulatorButtons order; Preferences.loadInputs sets them. */
	public static final int[] keyCodes = new int[EmulatorButtons.NAMES.length];

	/**
	 * The renderer runs on GLSurfaceView's own thread, not the main thread.
	 */
	public EmulatorView(Context context, Application application) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				// Called once per frame on the render thread, so the emulator steps and draws
				// there.
				Emulator.renderFrame();
			}
		});
		// Focusable in touch mode and focused once attached, so key events reach onKeyDown without
		// a prior trackpad move.
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return padKey(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return padKey(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	/** Other keys, back and menu among them, go on to the activity. */
	private boolean padKey(int keyCode, boolean pressed) {
		// The first button with a matching code wins. A code bound to two buttons only ever drives
		// the earlier one.
		for (int i = 0; i < keyCodes.length; i++) {
			if (keyCodes[i] == keyCode) {
				Emulator.setButton(i, pressed);
				return true;
			}
		}
		return false;
	}
}
