/*
 * Holds one file row's view. It looks up the name text and icon only on first request and returns
 * the cached views on later calls for the same row.
 */
package com.hj.nej4.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.nej4.R;

final class ViewHolder {

	final FileBrowserView chooser;
	TextView nameView;
	ImageView iconView;
	View rowView;

	public ViewHolder(FileBrowserView chooser, View rowView) {
		this.chooser = chooser;
		this.rowView = rowView;
	}

	public TextView getNameView() {
		if (nameView == null) {
			nameView = (TextView) rowView.findViewById(R.id.name);
		}
		return nameView;
	}

	public ImageView getIconView() {
		if (iconView == null) {
			iconView = (ImageView) rowView.findViewById(R.id.icon);
		}
		return iconView;
	}
}
