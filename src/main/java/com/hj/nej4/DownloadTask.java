/*
 * Downloads one audio file off the UI thread, then asks the user whether to play it.
 * doInBackground builds a FileDownloader and stores its temporary path and expected size on this
 * task. It then passes a DownloadCompleteListener, which reads those fields and sets resultCode
 * and finalFile. onPostExecute shows either a failure toast or a dialog whose two button listeners
 * receive this task.
 */
package com.hj.nej4;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.hj.nej4.download.FileDownloader;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.NetworkStatus;

import java.io.File;

/**
 * 音频下载任务
 */
public final class DownloadTask extends AsyncTask
{
    final Library library;
    FileDownloader downloader;
    /**
     * Stays 0 unless the completion listener sees the full size and sets it to 1; onPostExecute
     * treats anything other than 1 as failure.
     */
    int resultCode = 0;
    File finalFile;
    String fileUrl;
    int expectedSize;
    String tempPath;
    
    /**
     * 构造函数
     */
    public DownloadTask(Library aMainActivity, String url)
    {
        library = aMainActivity;
        fileUrl = url;
    }
    
    private Integer downloadFile()
    {
        try
        {
            // 判断SD卡 是否可用
            if (NetworkStatus.isSdCardAvailable())
            {
                downloader = new FileDownloader(library.appContext, fileUrl, new File(AppConfig.baseDir), 3, 0);
            }
            else
            {
                // Falls back to the system download cache directory when the SD card check fails.
                downloader = new FileDownloader(library.appContext, fileUrl, new File(Environment.getDownloadCacheDirectory().getPath()), 3, 0);
            }
            // Both values must be set before download() is called, because the completion listener
            // reads them from this task.
            tempPath = downloader.getTempFilePath();
            expectedSize = downloader.getFileSize();
            downloader.download(new DownloadCompleteListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returns whatever resultCode holds once download() returns, so an exception anywhere
        // above leaves 0 and is reported as failure.
        return resultCode;
    }

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        return downloadFile();
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        // 下载失败：不提示打开
        if ((Integer) result != 1)
        {
            // On failure the download area is hidden and only a toast is shown, with no dialog.
            library.findViewById(R.id.download_layout).setVisibility(View.INVISIBLE);
            Toast.makeText(library, "下载失败", Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
            return;
        }
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(library);
        downloadDialog.setMessage(library.getResources().getString(R.string.download_done));
        downloadDialog.setPositiveButton(R.string.play_audio_immediately, new DownloadOkListener(this));
        downloadDialog.setNegativeButton(R.string.alert_dialog_cancel, new HideViewClickListener(this));
        downloadDialog.show();
        
        super.onPostExecute(result);
    }
}
