/*
 * Installs itself as the process-wide default uncaught-exception handler, named after the
 * attaching activity. It logs each crash with the thread name and stack trace, then passes it on
 * to the handler found at attach time.
 */
package com.calvotor.worms.alu.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was there
 * before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = "CrashReportHandler";
	private final String _screen;
	private final Thread.UncaughtExceptionHandler _previous;

	private CrashReportHandler(String screen, Thread.UncaughtExceptionHandler previous) {
		_screen = screen;
		_previous = previous;
	}

	public static void attach(Activity activity) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Unwrapping an earlier handler of this class keeps the chain one deep. Attaching from
		// several activities then replaces the screen name instead of stacking handlers that log
		// one crash again and again.
		if (previous instanceof CrashReportHandler) {
			previous = ((CrashReportHandler) previous)._previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(activity.getClass().getSimpleName(), previous));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(LOG_TAG, "Crash in " + _screen + " on " + thread.getName() + "\n" + Log.getStackTraceString(e));
		// With no earlier handler, the crash is only logged.
		if (_previous != null) {
			_previous.uncaughtException(thread, e);
		}
	}
}
