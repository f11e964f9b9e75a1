/*
 * Lists the entries of chooser.files and reuses row views through a ViewHolder kept in each row's
 * tag. Files ending in .hj get one book icon and other files another. Directories get a folder
 * icon and only their last path segment as the name.
 */
package com.hj.nej4.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hj.nej4.R;

final class FileListAdapter extends BaseAdapter {

	final FileBrowserView chooser;

	public FileListAdapter(FileBrowserView chooser) {
		this.chooser = chooser;
	}

	public int getCount() {
		// A null array, as listFiles gives for a directory it cannot list, yields an empty list
		// instead of an exception.
		return chooser.files != null ? chooser.files.length : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when none is handed back for reuse; the holder stored in its tag
		// serves later calls.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) chooser.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.file_item, parent, false);
			viewHolder = new ViewHolder(chooser, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.rowView.setBackgroundDrawable(chooser.context.getResources().getDrawable(R.drawable.listview_selector));
		if (chooser.files[position].isFile()) {
			if (chooser.files[position].getPath().endsWith(".hj")) {
				viewHolder.getIconView().setImageDrawable(
						chooser.context.getResources().getDrawable(R.drawable.book8));
			} else {
				viewHolder.getIconView().setImageResource(R.drawable.book2);
			}
			viewHolder.getNameView().setText(chooser.files[position].getName());
			viewHolder.getNameView().setTextColor(
					chooser.context.getResources().getColor(R.color.font_brown));
		} else if (chooser.files[position].isDirectory()) {
			viewHolder.getIconView().setImageResource(R.drawable.folder);
			String path = chooser.files[position].getPath();
			// Takes the text after the last slash, so /sdcard/books is shown as books.
			viewHolder.getNameView().setText(path.substring(path.lastIndexOf("/") + 1, path.length()));
		}
		return convertView;
	}
}
