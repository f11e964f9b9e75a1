/*
 * Runs in two phases. doInBackground selects the tile's exercise in AppConfig off the UI thread.
 * onPostExecute then runs on the UI thread, where it builds a BookListView from
 * AppConfig.getLines() and slides it onto the library's flipper.
 */
package com.hj.nej4.view;

import android.os.AsyncTask;

import com.hj.nej4.Library;
import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.AppConfig;

/**
 * Reads the unit's lesson list off the UI thread, then slides the book list into the flipper.
 */
public final class InitNextTask extends AsyncTask {
	final ExerciseItemView itemView;

	public InitNextTask(ExerciseItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		AppConfig.selectLesson(itemView.getExercise());
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Library library = itemView.library;
		BookListView list = new BookListView(library);
		// getLines is only read here, after doInBackground has finished selectLesson.
		list.setBooks(AppConfig.getLines());
		// The animations are set before addView and showNext, so this switch uses them.
		library.viewFlipper.setInAnimation(AnimationHolder.slideInLeft);
		library.viewFlipper.setOutAnimation(AnimationHolder.slideOutRight);
		library.viewFlipper.addView(list.getRootView());
		library.viewFlipper.showNext();
	}
}
