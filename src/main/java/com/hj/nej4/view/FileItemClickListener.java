/*
 * Handles a tap in the file list. A file is loaded only under the expected name. A directory is
 * opened by storing its path, listing its entries into chooser.files and refreshing the adapter.
 */
package com.hj.nej4.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hj.nej4.utils.BookLoader;

final class FileItemClickListener implements AdapterView.OnItemClickListener {

	final FileBrowserView chooser;

	FileItemClickListener(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chooser.entry = chooser.files[position];
		// The expected name joins the level name with the first and last lesson, for example
		// A_1_12.hj for level A with lessons 1 to 12. Any other file only gets a toast.
		if (chooser.entry.isFile()) {
			// only the expected book file name is accepted
			if (!chooser.entry.getName().equals(
					chooser.unit.getLevel().name() + "_" + chooser.unit.getFirstLesson() + "_" + chooser.unit.getLastLesson() + ".hj"))
				Toast.makeText(chooser.context, "书本文件错误", 1000).show();
			else {
				BookLoader loader = new BookLoader(chooser.entry, chooser.callback);
				loader.load();
				chooser.getDialog().dismiss();
			}
		} else if (chooser.entry.isDirectory()) {
			chooser.currentPath = chooser.entry.getPath();
			chooser.files = null;
			chooser.files = chooser.entry.listFiles();
			chooser.adapter.notifyDataSetInvalidated();
		}
	}
}
