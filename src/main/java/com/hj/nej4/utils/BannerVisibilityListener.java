/*
 * Handles the banner SDK's initialisation callback. When data arrives with a positive count, the
 * container is shown once per calendar day and today's yyyyMMdd string is saved in Preferences. A
 * count of zero or less hides the container, and the start of a request does nothing.
 */
package com.hj.nej4.utils;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.xp.controller.XpListenersCenter;

import java.util.Date;

final class BannerVisibilityListener implements XpListenersCenter.InitializeListener {
	final ExchangeBanner banner;
	final ViewGroup container;

	/**
	 * 构造
	 * 
	 * @param banner
	 * @param container
	 */
	BannerVisibilityListener(ExchangeBanner banner, ViewGroup container) {
		this.banner = banner;
		this.container = container;
	}

	@Override
	public final void onReceived(int count) {
		if (count > 0) {
			if (!this.banner.isShownToday()) {
				// Saving the date right after showing makes later positive callbacks on the same
				// day leave visibility as it is.
				container.setVisibility(View.VISIBLE);
				Preferences.setLastShownDate(container.getContext(),
						DateFormatter.formatDate(new Date(), "yyyyMMdd"));
			}
		} else
			container.setVisibility(View.GONE);
	}

	@Override
	public final void onStartRequestData(int count) {
	}
}
