/*
 * Opens the chosen lesson behind a progress dialog. onPreExecute shows the dialog. doInBackground
 * builds an ExerciseView and calls its loadData. onPostExecute then either adds the view to the
 * flipper or reports failure.
 */
package com.hj.nej4.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.nej4.R;
import com.hj.nej4.utils.AnimationHolder;

public final class OpenLessonTask extends AsyncTask {

	private ProgressDialog progressDialog;
	private ExerciseView loader;
	final BookListView bookView;

	public OpenLessonTask(BookListView bookView) {
		this.bookView = bookView;
	}

	protected final Object doInBackground(Object... params) {
		loader = new ExerciseView(bookView.activity);
		bookView.activity.viewFlipper.setInAnimation(AnimationHolder.slideInLeft);
		bookView.activity.viewFlipper.setOutAnimation(AnimationHolder.slideOutRight);
		return loader.loadData();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer flag = (Integer) result;
		// A result of 0 from loadData shows only the toast, and the flipper is left as it was.
		if (flag.intValue() == 0) {
			progressDialog.dismiss();
			Toast.makeText(bookView.activity,
					R.string.book_file_missing, Toast.LENGTH_SHORT).show();
		} else {
			// The view is set up before it is added, then shown with the animations chosen in
			// doInBackground.
			loader.initialize();
			loader.rebuildLayout();
			bookView.activity.viewFlipper.addView(loader);
			bookView.activity.viewFlipper.showNext();
			progressDialog.dismiss();
			super.onPostExecute(result);
			System.out.println("aaa");
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(bookView.activity);
		progressDialog.setMessage(bookView.activity.getText(R.string.loading));
		progressDialog.show();
		super.onPreExecute();
	}
	
}
