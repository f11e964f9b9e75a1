/*
 * Counts app launches in the DownloadSettings preferences and, on the 20th counted launch, offers
 * a rating dialog and resets the counter. doInBackground always sends the device report first and
 * then decides whether to prompt. onPostExecute shows the dialog and writes the reset on the UI
 * thread.
 */
package com.hj.nej4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * <b>启动次数统计任务<b>
 */
public final class LaunchCounterTask extends AsyncTask<String, Void, Integer>
{
    final Library library;

	public LaunchCounterTask(Library library)
    {
		this.library = library;
	}
	
	@Override
	protected final Integer doInBackground(final String[] params)
    {
        library.reportDeviceInfo();
		// A "login" argument sends only the device report and returns 0 without reading or
		// changing the counter.
		if ("login".equals(params[0]))
		{//登录不记录次数
			return 0;
		}
		
		SharedPreferences settings = library.getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
		int openTimes = settings.getInt("openTimes", 0);
		openTimes = openTimes + 1;
		
		// The 20th launch returns 1 without storing 20, so stored values stay within 0 to 19; e.g.
		// stored 19 plus this launch gives 20, which prompts.
		if (openTimes == 20)
		{//启动第20次后
			return 1;
		}
		else 
		{//启动20次内
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("openTimes", openTimes);
			editor.commit();
			return 0;
		}
	}
	
	@Override
	protected final void onPostExecute(Integer result)
	{
		if (result == 1)
		{
			SharedPreferences settings = library.getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(library);
	    	builder.setMessage(R.string.alert_dialog_score_des)
	    	       										              .setPositiveButton(R.string.alert_dialog_score, 
	    	       										            		  new RateDialogClickListener(this)) 
	    	       												.setNegativeButton(R.string.alert_dialog_cancel, null)
	    	       												.show();
		      SharedPreferences.Editor ed = settings.edit();
		      // The counter is reset here only, after the dialog is shown, so the next prompt
		      // comes 20 launches later.
		      ed.putInt("openTimes", 0);
		      ed.commit();
		}
		super.onPostExecute(result);
	}
}
