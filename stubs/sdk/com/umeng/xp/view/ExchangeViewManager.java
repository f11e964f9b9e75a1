// Plain stand-in for the Umeng exchange SDK, written for this project's callers only.
package com.umeng.xp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.controller.XpListenersCenter;

/** Shows ExchangeDataService.availableItems as a banner or a list. */
public class ExchangeViewManager {

	private final Context context;
	private final ExchangeDataService service;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
		this.service = service;
	}

	/** Banner: answers the listener set by then and shows the item count in layout. */
	public void addView(final ViewGroup layout, final int type, String[] keywords) {
		new Handler(Looper.getMainLooper()).post(() -> {
			int items = ExchangeDataService.availableItems;
			XpListenersCenter.InitializeListener listener = service.initializeListener;
			if (listener != null) {
				listener.onStartRequestData(type);
				listener.onReceived(items);
			}
			if (items > 0) {
				TextView banner = new TextView(context);
				banner.setText("推荐应用 (" + items + ")");
				layout.addView(banner);
			}
		});
	}

	/** Recommend menu: a list of the items, or a toast when there is none. */
	public void addView(int type, View anchor, Drawable[] icons) {
		int items = ExchangeDataService.availableItems;
		if (items <= 0) {
			Toast.makeText(context, "暂无推荐", Toast.LENGTH_SHORT).show();
			return;
		}
		String[] names = new String[items];
		for (int i = 0; i < items; i++)
			names[i] = "推荐应用 " + (i + 1);
		new AlertDialog.Builder(context).setTitle("推荐应用").setItems(names, null).show();
	}
}
