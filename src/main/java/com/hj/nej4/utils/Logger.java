/*
 * Static logging helpers over android.util.Log: debug and error use the caller's tag, log uses the
 * fixed "nej4" tag at info level, and postLog uses the caller's tag at info level.
 */
package com.hj.nej4.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public final class Logger {

	private static final String TAG = "nej4";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void postLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
