/*
 * Moves the browser up one directory. It takes the current directory from the first listed entry,
 * or from currentPath when the list is empty.
 */
package com.hj.nej4.view;

import android.view.View;

import java.io.File;

final class ParentDirClickListener implements View.OnClickListener {

	final FileBrowserView chooser;

	ParentDirClickListener(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final void onClick(View v) {
		String parentPath;
		if (chooser.files == null || chooser.files.length <= 0)
			parentPath = chooser.currentPath;
		else
			parentPath = chooser.files[0].getParent();
		// do not go above the storage root
		if (!parentPath.equals(chooser.storagePath)) {
			// For example, with storagePath /sdcard and the list showing /sdcard/books, /sdcard is
			// listed; while /sdcard itself is shown, nothing changes.
			File path = new File(parentPath);
			chooser.files = null;
			chooser.files = path.getParentFile().listFiles();
			chooser.adapter.notifyDataSetInvalidated();
		}
	}
}
