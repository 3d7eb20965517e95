/*
 * Keeps one stereo 16-bit AudioTrack at 44100 Hz in streaming mode. resume makes it on first use,
 * then plays it. pause keeps it. destroy releases it, so the next resume builds a new one. All
 * three methods lock the class.
 */
package com.calvotor.worms.alu.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The game's sound output: one streaming track, playing while the game runs.
 */
public class AudioPlayer {
	private static final int RATE = 44100;
	private static AudioTrack _track;

	public static synchronized void resume() {
		if (_track == null) {
			// The smallest buffer the platform accepts for this rate and format.
			int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			_track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		}
		_track.play();
	}

	public static synchronized void pause() {
		if (_track != null) {
			_track.pause();
		}
	}

	public static synchronized void destroy() {
		if (_track != null) {
			_track.release();
			_track = null;
		}
	}
}
