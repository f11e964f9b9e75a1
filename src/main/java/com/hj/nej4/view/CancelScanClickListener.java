/*
 * Cancels the file browser: closes its dialog, hides the scan text and reports "unready" to the
 * chooser's callback.
 */
package com.hj.nej4.view;

import android.view.View;

final class CancelScanClickListener implements View.OnClickListener {

	final FileBrowserView chooser;

	CancelScanClickListener(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final void onClick(View v) {
		chooser.dialog.dismiss();
		chooser.scanText.setVisibility(View.INVISIBLE);
		chooser.callback.onResult("unready");
	}
}
