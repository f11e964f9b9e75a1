/*
 * Runs the panel's loadData off the UI thread. Back on the UI thread, it reverts to the previous
 * page when the result is 0, refreshes the page and fades the workspace in.
 */
package com.hj.nej4.view;

import android.os.AsyncTask;

public final class LoadTask extends AsyncTask {
	final ExerciseView panel;
	public LoadTask(ExerciseView panel) { super();
	this.panel = panel;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return panel.loadData();
	}
   	
	@Override
	protected final void onPostExecute(Object result) {
		if (((Integer)result).intValue() == 0) {
			panel.switchToPrevious();
		}
		panel.updatePage();
		panel.workspace.startAnimation(panel.fadeIn);

		super.onPostExecute(result);
	}
}
