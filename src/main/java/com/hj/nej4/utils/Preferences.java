package com.hj.nej4.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Values kept in the "Settings" preferences, plus the platform status bar height.
 */
public final class Preferences {

	private static final String PREFS_NAME = "Settings";
	private static final String KEY_LAST_SHOWN = "lastShownDate";

	/**
	 * The platform dimen status_bar_height in px, 0 when the platform has none.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * yyyyMMdd of the day the exchange banner was last shown, "" before the first time.
	 */
	public static String getLastShownDate(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_SHOWN, "");
	}

	public static void setLastShownDate(Context context, String date) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LAST_SHOWN, date).apply();
	}
}
