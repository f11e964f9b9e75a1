/*
 * Passes the clicked view's id to ExerciseView.setCurrentPage, so that id serves as the page
 * index.
 */
package com.hj.nej4.view;

import android.view.View;

/**
 * 跳转到指定的页面
 *
 */
final class ItemClickListener implements View.OnClickListener
{
	final ExerciseView owner;

	ItemClickListener(ExerciseView exerciseview)
	{
		owner = exerciseview;
	}

	@Override
	public final void onClick(View view)
	{
		owner.setCurrentPage(view.getId());
	}
}
