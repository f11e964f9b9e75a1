/*
 * Returns the flipper from the lesson screen: sets the transition animations, shows the previous
 * child, then removes the child at index 1.
 */
package com.hj.nej4.view;

import android.view.View;

import com.hj.nej4.utils.AnimationHolder;

final class BackClickListener implements View.OnClickListener {

	final BookListView bookView;

	BackClickListener(BookListView bookView) {
		this.bookView = bookView;
	}

	public final void onClick(View v) {
		bookView.activity.viewFlipper.setInAnimation(AnimationHolder.slideOutLeft);
		bookView.activity.viewFlipper.setOutAnimation(AnimationHolder.slideInRight);
		bookView.activity.viewFlipper.showPrevious();
		bookView.activity.viewFlipper.removeViewAt(1);
	}
}
