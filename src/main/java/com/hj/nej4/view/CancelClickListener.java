package com.hj.nej4.view;

import android.content.DialogInterface;

/**
 * Cancel button of the login-needed dialog: the tile stays not downloaded.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	final ExerciseItemView itemView;

	CancelClickListener(ExerciseItemView itemView) {
		this.itemView = itemView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
