/*
 * Handles the dialog's OK button after a download. A complete file is handed to the package
 * installer through an ACTION_VIEW intent; otherwise a "download failed" toast is shown.
 */
package com.hj.nej4;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 监听确定按钮：打开下载完成的安装包
 */
final class DownloadOkListener implements DialogInterface.OnClickListener
{
	final DownloadTask task;

	DownloadOkListener(DownloadTask task)
	{
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// finalFile is only set when the whole file arrived
		if (task.finalFile != null && task.finalFile.exists())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(task.finalFile), "application/vnd.android.package-archive");
			// This flag is needed because the install screen may be started from a context outside
			// an activity task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			task.library.startActivity(intent);
		}
		else
			Toast.makeText(task.library, "下载失败", Toast.LENGTH_SHORT).show();
	}
}
