// Plain stand-in for the Sina Weibo SDK, written for this project's callers only.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
