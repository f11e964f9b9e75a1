/*
 * Accepts the book file the scan offered: hides the scan text, loads chooser.entry through
 * BookLoader with the chooser's callback, then closes the question dialog and the browser dialog.
 */
package com.hj.nej4.view;

import android.content.DialogInterface;
import android.view.View;

import com.hj.nej4.utils.BookLoader;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final DialogHandler handler;

	ConfirmClickListener(DialogHandler handler) {
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		handler.chooser.scanText.setVisibility(View.INVISIBLE);
		BookLoader loader = new BookLoader(handler.chooser.entry, handler.chooser.callback);
		loader.load();
		dialog.dismiss();
		handler.chooser.getDialog().dismiss();
	}
}
