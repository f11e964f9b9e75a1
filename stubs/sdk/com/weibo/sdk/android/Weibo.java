// Plain stand-in for the Sina Weibo SDK, written for this project's callers only.
package com.weibo.sdk.android;

/** The app key and redirect address of a Weibo sign-in. */
public class Weibo {

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey, redirectUrl);
	}

	@Override
	public String toString() {
		return "Weibo " + appKey + " -> " + redirectUrl;
	}
}
