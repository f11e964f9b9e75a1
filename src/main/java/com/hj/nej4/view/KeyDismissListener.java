/*
 * On the back key, closes the browser dialog, hides the scan text and reports "unready". Returning
 * false leaves the event to the dialog's normal handling.
 */
package com.hj.nej4.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class KeyDismissListener implements DialogInterface.OnKeyListener {

	final FileBrowserView chooser;

	KeyDismissListener(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			chooser.scanText.setVisibility(View.INVISIBLE);
			chooser.callback.onResult("unready");
		}
		return false;
	}

}
