/*
 * Keeps the level number image in step with the workspace page. bindViews installs this listener,
 * and on each page change it starts a fade-out on levelNumberView, sets the digit bitmap for the
 * new position and starts a fade-in.
 */
package com.hj.nej4;

import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.view.OnValueSelectedListener;

/**
 * 页面变化监听
 */
final class LibraryPageListener implements OnValueSelectedListener {

	/**
	 * 创建LibraryPageListener对象
	 * 
	 * @param owner
	 */
	LibraryPageListener(Library owner) {
		this.library = owner;
	}

	/** Library对象 */
	final Library library;

	/**
	 * @OnValueSelectedListener#onSelected(int)
	 */
	@Override
	public final void onSelected(final int position) {

		library.levelNumberView.startAnimation(AnimationHolder.numberFadeOut);

		library.levelNumberView.setImageBitmap(BitmapDigits.largeDigitBitmaps[position]);

		library.levelNumberView.startAnimation(AnimationHolder.numberFadeIn);

	}

}
