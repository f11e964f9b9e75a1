// Plain stand-in for the Tencent QQ sign-in SDK, written for this project's callers only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** QQ sign-in that always succeeds with signInOpenId. */
public class Tencent {

	/** The open id the next sign-in answers with (tests change it). */
	public static String signInOpenId = "qq-open-1";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Answers listener on the main looper with openid, expires_in and access_token. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("openid", signInOpenId);
		values.put("expires_in", "7776000");
		values.put("access_token", "token-" + signInOpenId);
		final JSONObject answer = new JSONObject(values);
		Log.i("Tencent", "login " + appId + " scope " + scope);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setAvatar(Activity activity, Bundle params) {
		Log.i("Tencent", "setAvatar " + params);
	}
}
