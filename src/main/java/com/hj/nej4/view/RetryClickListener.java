/*
 * Asks the owning ExerciseView to switch to its previous item when the view is clicked.
 */
package com.hj.nej4.view;

import android.view.View;

/**
 * 切换到上一项
 *
 */
final class RetryClickListener implements View.OnClickListener
{
	final ExerciseView owner;

	RetryClickListener(ExerciseView exerciseview)
	{
		owner = exerciseview;
	}

	@Override
	public final void onClick(View view)
	{
		owner.switchToPrevious();
	}
}
