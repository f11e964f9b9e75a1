/*
 * Handles the negative button of the download-finished dialog by hiding the activity's download
 * layout, which it reaches through the task it was built with.
 */
package com.hj.nej4;

import android.content.DialogInterface;
import android.view.View;

/**
 * 监听取消按钮
 */
final class HideViewClickListener implements DialogInterface.OnClickListener
{
	final DownloadTask task;
	
	HideViewClickListener(DownloadTask task)
    {
      this.task = task;
    }
    
    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
        // 隐藏下载布局
         View downloadLayout = task.library.findViewById(R.id.download_layout);
         downloadLayout.setVisibility(View.INVISIBLE);
    }
}
