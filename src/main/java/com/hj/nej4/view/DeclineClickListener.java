/*
 * Rejects the file the scan offered: clears chooser.entry, wakes the waiting ScanThread so it
 * keeps searching, and closes the question.
 */
package com.hj.nej4.view;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener {

	final DialogHandler handler;

	DeclineClickListener(DialogHandler handler) {
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		handler.chooser.entry = null;
		handler.chooser.scanThread.resume();
		dialog.dismiss();
	}

}
