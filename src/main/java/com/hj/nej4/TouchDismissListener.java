/*
 * Closes the info page opened by menu item 1. Any touch restores library.mainView and clears
 * feedbackShowing, and returning false leaves the event unconsumed.
 */
package com.hj.nej4;

import android.view.MotionEvent;
import android.view.View;

/** 点击后关闭指定的View，回到原View */
final class TouchDismissListener implements View.OnTouchListener {

	/** 创建TouchDismissListener对象 */
	TouchDismissListener(Library owner) {
		this.library = owner;
	}

	/** Library对象 */
	final Library library;

	/**
	 * @View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		library.setContentView(library.mainView);

		library.feedbackShowing = false;

		return false;
	}
}
