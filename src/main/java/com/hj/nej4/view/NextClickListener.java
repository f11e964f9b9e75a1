/*
 * Moves the shared AppConfig.currentIndex forward one line and wraps after the last, e.g. 9 with
 * 10 lines becomes 0. It then calls playNext on the owning ExerciseView.
 */
package com.hj.nej4.view;

import android.view.View;

import com.hj.nej4.utils.AppConfig;

/**
 * "nextButton"事件监听者
 *
 */
final class NextClickListener implements View.OnClickListener
{
	final ExerciseView owner;

	NextClickListener(ExerciseView exerciseview)
	{
		owner = exerciseview;
	}

	@Override
	public final void onClick(View view)
	{
		if (AppConfig.currentIndex + 1 > AppConfig.getLineCount() - 1)
			AppConfig.currentIndex = 0;
		else
			AppConfig.currentIndex++;
		owner.playNext();
	}
}
