package com.hj.login.utils;

import android.content.Context;
import android.view.View;

public final class URLSpan extends android.text.style.URLSpan {
	/**
	 * The context is the screen that shows the link; the click opens the url through the clicked
	 * view's own context.
	 */
	public URLSpan(String url, Context context) {
		super(url);
	}

	/**
	 * Only delegates, so clicks behave exactly as in URLSpan.
	 */
	@Override
	public final void onClick(View view) {
		super.onClick(view);
	}
}
