/*
 * Opens the font settings dialog when the settings button is clicked, creating it from the library
 * context on the first click only.
 */
package com.hj.nej4.view;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
	final ExerciseView view;

	ControlClickListener(ExerciseView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		if (!view.settingsDialog.isCreated())
			view.settingsDialog.createDialog(view.library);
		view.settingsDialog.show();
	}
}
