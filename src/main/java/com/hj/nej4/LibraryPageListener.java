package com.hj.nej4;

import android.view.animation.Animation;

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

		Animation numberFadeOut = AnimationHolder.numberFadeOut;

		library.levelNumberView.startAnimation(numberFadeOut);

		library.levelNumberView.setImageBitmap(BitmapDigits.largeDigitBitmaps[position]);

		Animation numberFadeIn = AnimationHolder.numberFadeIn;

		library.levelNumberView.startAnimation(numberFadeIn);

	}

}
