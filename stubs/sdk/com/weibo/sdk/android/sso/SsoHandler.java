// Plain stand-in for the Sina Weibo SDK, written for this project's callers only.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/** Weibo sign-in that always succeeds with signInUid. */
public class SsoHandler {

	/** The uid the next sign-in answers with (tests change it). */
	public static String signInUid = "weibo-1";

	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.weibo = weibo;
	}

	/** Answers listener on the main looper with uid, access_token and expires_in. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", signInUid);
		values.putString("access_token", "token-" + signInUid);
		values.putString("expires_in", "7776000");
		Log.i("SsoHandler", "authorize " + weibo);
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i("SsoHandler", "authorizeCallBack " + requestCode + " " + resultCode);
	}
}
