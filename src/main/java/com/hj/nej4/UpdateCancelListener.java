/*
 * Negative button of the update dialog built by UpdateChecker; it only dismisses the dialog, and
 * the installed version stays in place.
 */
package com.hj.nej4;

import android.content.DialogInterface;

/**
 * 获取软件更新
 */
final class UpdateCancelListener implements DialogInterface.OnClickListener {

	/**
	 * 创建UpdateCancelListener对象
	 */
	UpdateCancelListener(UpdateChecker checker) {
		this.checker = checker;
	}

	/** checker */
	final UpdateChecker checker;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
