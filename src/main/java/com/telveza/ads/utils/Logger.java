/*
 * Wraps android.util.Log; error logs the throwable's toString, or "null", with its stack trace.
 */
package com.telveza.ads.utils;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
