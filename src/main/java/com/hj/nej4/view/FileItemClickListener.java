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
		// The clicked entry is kept in directory whether it is a file or a folder.
		chooser.directory = chooser.files[position];
		if (chooser.directory.isFile()) {
			// only the expected book file name is accepted
			if (!chooser.directory.getName().equals(
					chooser.library.getLevel().name() + "_" + chooser.library.getRow() + "_" + chooser.library.getColumn() + ".hj"))
				Toast.makeText(chooser.context, "书本文件错误", 1000).show();
			else {
				BookLoader loader = new BookLoader(chooser.directory, chooser.callback);
				loader.load();
				chooser.getDialog().dismiss();
			}
		} else if (chooser.directory.isDirectory()) {
			// Recording currentPath lets the parent button work even when this folder lists no
			// entries.
			chooser.currentPath = chooser.directory.getPath();
			chooser.files = null;
			chooser.files = chooser.directory.listFiles();
			chooser.adapter.notifyDataSetInvalidated();
		}
	}
}
