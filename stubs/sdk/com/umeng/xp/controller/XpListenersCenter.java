// Plain stand-in for the Umeng exchange SDK, written for this project's callers only.
package com.umeng.xp.controller;

public final class XpListenersCenter {

	public interface InitializeListener {

		void onStartRequestData(int type);

		void onReceived(int count);
	}
}
