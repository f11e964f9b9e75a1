/*
 * Sets up a bottom-centred banner from the exchange SDK. The constructor sizes both layouts,
 * creates a data service and view manager, and attaches BannerVisibilityListener so the first
 * layout is shown at most once a day. isShownToday compares today's yyyyMMdd string with the one
 * saved in Preferences.
 */
package com.hj.nej4.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.util.Date;

/**
 * 交换推广Banner
 * 
 */
public final class ExchangeBanner {

	private Context context;

	/**
	 * 构造
	 * 
	 * @param layout
	 * @param layoutView
	 * @param context
	 */
	public ExchangeBanner(RelativeLayout layout, RelativeLayout layoutView,
			Context context) {
		this.context = context;
		// AppConfig.screenScale must be set first. Width is 308 scaled, height is 0.31875 of the
		// width; scale 1.5 gives 462 by 147.
		int width = (int) (AppConfig.screenScale * 308.0F);
		int height = (int) (0.31875F * width);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		// Both layouts share this same params object.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(lp);
		layoutView.setLayoutParams(lp);
		ExchangeDataService dataService = new ExchangeDataService();
		dataService.autofill = 0;
		ExchangeConstants.TIPS_DOWNLOAD = true;
		ExchangeViewManager viewManager = new ExchangeViewManager(context,
				dataService);
		viewManager.addView(layout, 6, new String[0]);
		// Only the first layout is passed to the listener, so only it is shown or hidden by the
		// data count.
		dataService.initializeListener = new BannerVisibilityListener(this, layout);
	}

	/**
	 * 今天是否已展示
	 * 
	 * @return true / false
	 */
	public final boolean isShownToday() {
		Date date = new Date();

		String today = DateFormatter.formatDate(date, "yyyyMMdd");

		String lastShownDate = Preferences.getLastShownDate(context);

		// Equal strings mean the banner was already recorded as shown today.
		return lastShownDate.equals(today);
	}

}
