package com.hj.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.CryptoUtil;

import java.util.Arrays;

/**
 * The signed-in account in "DownloadSettings", where the auto login reads it.
 */
public final class UserPreferences {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
	}

	/** Stores the account; the password only when it is to be remembered. */
	public static void saveLoginInfo(String name, String uid, String password, boolean remember, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit().putString("user_name", name)
				.putString("user_id", uid).putBoolean("remember", remember).putBoolean("autologin", true);
		if (remember)
			editor.putString("password", CryptoUtil.encrypt(password, AppConfig.emailDomain));
		else
			editor.remove("password");
		editor.commit();
	}

	public static String getUserName(Context context) {
		return prefs(context).getString("user_name", "");
	}

	/** The remembered password, or "" when there is none. */
	public static String getPassword(Context context) {
		String stored = prefs(context).getString("password", null);
		return stored != null && isRememberPassword(context) ? CryptoUtil.decrypt(stored, AppConfig.emailDomain) : "";
	}

	public static boolean isRememberPassword(Context context) {
		return prefs(context).getBoolean("remember", false);
	}

	/** Comma separated names that signed in before. */
	public static String getHistory(Context context) {
		return prefs(context).getString("history", "");
	}

	/** Adds name to history when absent and stores the list. */
	public static void saveHistory(String history, String name, Context context) {
		String names = history == null ? "" : history;
		if (!Arrays.asList(names.split(",")).contains(name))
			names = names.length() == 0 ? name : names + "," + name;
		prefs(context).edit().putString("history", names).commit();
	}

	/** Stores the third-party sign-in answer. */
	public static void saveAuthInfo(String openId, String token, String expires, Context context) {
		prefs(context).edit().putString("auth_openid", openId).putString("auth_token", token)
				.putString("auth_expires", expires).commit();
	}
}
