/*
 * Moves the shared AppConfig.currentIndex back one line, e.g. 0 with 10 lines becomes 9, then
 * calls playNext on the owner. With no lines at all, the index becomes -1.
 */
package com.hj.nej4.view;

import android.view.View;

import com.hj.nej4.utils.AppConfig;

/**
 * 切换到前一句
 *
 */
final class PrevClickListener implements View.OnClickListener
{
	final ExerciseView owner;

	PrevClickListener(ExerciseView exerciseview)
	{
		owner = exerciseview;
	}

	@Override
	public final void onClick(View view)
	{
		if (AppConfig.currentIndex - 1 < 0)
			AppConfig.currentIndex = AppConfig.getLineCount() - 1; // 越过开头时回到最后一句
		else
			AppConfig.currentIndex--;
		owner.playNext();
	}
}
