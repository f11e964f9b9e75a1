// Plain stand-in for the Sina Weibo SDK, written for this project's callers only.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}
