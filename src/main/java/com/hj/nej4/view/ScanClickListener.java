/*
 * Shows the scan text and starts a ScanThread, kept in the chooser so the decline button can
 * resume it.
 */
package com.hj.nej4.view;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {

	final FileBrowserView chooser;

	ScanClickListener(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final void onClick(View v) {
		chooser.scanText.setVisibility(View.VISIBLE);
		chooser.scanThread = new ScanThread(chooser);
	}
}
