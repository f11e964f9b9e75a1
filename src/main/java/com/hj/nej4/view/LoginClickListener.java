package com.hj.nej4.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.hj.login.LoginActivity;
import com.hj.nej4.Library;

/**
 * Login button of the login-needed dialog: the tile waits in Library.pendingItem and starts
 * downloading once the login returns.
 */
final class LoginClickListener implements DialogInterface.OnClickListener {

	final ExerciseItemView itemView;

	LoginClickListener(ExerciseItemView itemView) {
		this.itemView = itemView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Library.pendingItem = itemView;
		itemView.library.startActivityForResult(new Intent(itemView.library, LoginActivity.class), 1);
	}
}
