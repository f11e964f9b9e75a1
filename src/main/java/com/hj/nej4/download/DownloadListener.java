package com.hj.nej4.download;

/**
 * 下载完成监听
 */
public interface DownloadListener {
	/**
	 * Called once the download ends (not after stop) with the bytes written, to compare with
	 * FileDownloader.getFileSize().
	 */
	void onDownloadFinished(int downloadedBytes);
}
