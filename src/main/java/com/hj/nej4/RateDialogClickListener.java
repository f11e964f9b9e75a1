/*
 * Handles the rating dialog's positive button by reading the market_uri string resource and
 * passing it, together with the activity, to Library.shareText.
 */
package com.hj.nej4;

import android.content.DialogInterface;

/**
 * 监听评分确认按钮
 */
final class RateDialogClickListener implements DialogInterface.OnClickListener
{
    final LaunchCounterTask task;
    
    RateDialogClickListener(LaunchCounterTask task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
        String marketUri = task.library.getResources().getString(R.string.market_uri);
        Library.shareText(task.library, marketUri);
    }
}
