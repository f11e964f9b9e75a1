package com.hj.login.utils;

import android.content.Context;

/**
 * Read access to the signed-in user.
 */
public final class UserInfo {

	/** The stored user name. */
	public static String getUserName(Context context) {
		return UserPreferences.getUserName(context);
	}
}
