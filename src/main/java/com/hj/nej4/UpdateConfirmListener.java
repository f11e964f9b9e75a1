/*
 * Positive button of the update dialog. It dismisses the dialog, shows the main progress spinner,
 * and starts DownloadTask with the URL that UpdateChecker parsed. R.id.main_progress must be in
 * the activity's current layout for the lookup to return a view.
 */
package com.hj.nej4;

import android.content.DialogInterface;
import android.view.View;

/**
 *获取软件更新 
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {

	/**
	 * 创建UpdateConfirmListener对象
	 */
	UpdateConfirmListener(UpdateChecker checker) {
		this.checker = checker;
	}

	/** checker */
	final UpdateChecker checker;

	/**
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// 显示进度条
		checker.library.findViewById(R.id.main_progress).setVisibility(View.VISIBLE);

		// 下载最新版本
		new DownloadTask(checker.library, checker.downloadUrl).execute();

	}

}
