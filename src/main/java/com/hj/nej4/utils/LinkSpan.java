package com.hj.nej4.utils;

import android.text.style.URLSpan;
import android.view.View;

final class LinkSpan extends URLSpan {
	LinkSpan(String url) {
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
