package com.hj.nej4.view;

import android.view.View;
import android.widget.AdapterView;

import com.hj.nej4.utils.AppConfig;

final class BookItemClickListener implements AdapterView.OnItemClickListener {

	final BookListView bookView;

	BookItemClickListener(BookListView bookView) {
		this.bookView = bookView;
	}

	/**
	 * The row index is stored in AppConfig.currentIndex before OpenLessonTask starts, so it is already
	 * set when loading begins.
	 */
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppConfig.currentIndex = position;
		OpenLessonTask loadTask = new OpenLessonTask(bookView);
		loadTask.execute(new Integer[0]);
	}
}
