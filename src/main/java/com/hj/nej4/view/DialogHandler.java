/*
 * Receives ScanThread's messages on the thread that created this handler and updates the browser
 * from there. Depending on the message code, it shows the question dialog, updates the scan text,
 * or shows the closing toast.
 */
package com.hj.nej4.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.hj.nej4.R;

final class DialogHandler extends Handler {

	final FileBrowserView chooser;

	DialogHandler(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final void handleMessage(Message msg) {
		AlertDialog.Builder builder;
		switch (msg.what) {
		case 3:
			// a matching book file was found: ask whether to load it
			builder = new AlertDialog.Builder(chooser.context);
			// A positive answer loads the file through ConfirmClickListener; a negative answer
			// lets the scan go on through DeclineClickListener.
			builder.setPositiveButton("是的", new ConfirmClickListener(this));
			builder.setNegativeButton("不是", new DeclineClickListener(this));
			String parent = chooser.entry.getParent();
			// An empty parent is replaced with storagePath so the question still shows a full
			// path.
			if (parent.equals(""))
				parent = chooser.storagePath;
			builder.setMessage(parent + "/" + chooser.entry.getName()
					+ chooser.context.getResources().getString(R.string.confirm_load));
			builder.show();
			break;
		case 4:
			// name of the entry currently being scanned
			chooser.scanText.setText((String) msg.obj);
			break;
		case 5:
			// scan finished
			Toast.makeText(chooser.context, chooser.context.getResources().getString(R.string.scan_done), 1000).show();
			chooser.scanText.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
