package com.hj.login.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.hj.nej4.utils.NetworkStatus;

/**
 * Helpers of the login screens.
 */
public final class AppUtils {

	/** True when the active network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkStatus.isNetworkAvailable(context);
	}

	/** Background of the title-bar button: darker while pressed. */
	public static Drawable getBackgroundDrawable(Context context) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF1E5A8C));
		states.addState(new int[] {}, new ColorDrawable(0xFF3A86C8));
		return states;
	}
}
