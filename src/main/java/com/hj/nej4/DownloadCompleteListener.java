/*
 * Receives the downloader's finish callback for a DownloadTask and, only when the byte count
 * equals the task's expected size, renames the temporary file and sets the task's result to 1.
 */
package com.hj.nej4;

import com.hj.nej4.download.DownloadListener;

import java.io.File;

/**
 * 监听下载完成事件
 */
final class DownloadCompleteListener implements DownloadListener
{
    final DownloadTask task;
    
    DownloadCompleteListener(DownloadTask task)
    {
        this.task = task;
    }
    
    @Override
    public final void onDownloadFinished(int downloadedBytes)
    {
      if (task.expectedSize == downloadedBytes)
      {
          //重命名文件
          File tempFile = new File(task.tempPath);
          // Drops the last four characters of the temporary path, e.g. "a.mp3.part" becomes
          // "a.mp3".
          task.finalFile = new File(task.tempPath.substring(0, task.tempPath.length() - 4));
          tempFile.renameTo(task.finalFile);
          task.resultCode = 1;
      }
    }
}
