package com.hj.nej4.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage state, list text sizes and the highlight markers of word lists.
 */
public final class NetworkStatus {

	/** Opening and closing highlight markers, e.g. 先生（せんせい）老师. */
	private static final String MARKERS = "（）";

	public static boolean hasNetwork() {
		return hasNetwork(ActivityThread.currentApplication());
	}

	public static boolean isConnected() {
		return hasNetwork();
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean hasNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return hasNetwork(context);
	}

	public static boolean isAvailable(Context context) {
		return hasNetwork(context);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * "wifi", "mobile" or "none" for the active network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected())
			return "none";
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** Tab label size in sp. */
	public static float getTabTextSize() {
		return scaled(16);
	}

	/** List text size in sp. */
	public static float getTextSize() {
		return scaled(20);
	}

	/**
	 * Scales a size meant for a 320x480 dp screen like the bars around it (the smaller of the
	 * width and height scales); the base size is kept until Library has set the scales.
	 */
	private static float scaled(float size) {
		float scale = Math.min(AppConfig.screenScale, AppConfig.screenHeightScale);
		if (scale <= 0)
			return size;
		return size * scale / Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Index of the next highlight marker at or after from, or -1.
	 */
	public static int findMarker(String text, int from) {
		for (int i = Math.max(from, 0); i < text.length(); i++)
			if (MARKERS.indexOf(text.charAt(i)) != -1)
				return i;
		return -1;
	}
}
