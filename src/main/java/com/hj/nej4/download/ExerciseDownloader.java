package com.hj.nej4.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.BookLoader;
import com.hj.nej4.view.ExerciseItemView;

import java.io.File;

/**
 * 单元资源包下载：下载到AppConfig.resDir，完成后解压，单元变为已下载
 */
public final class ExerciseDownloader implements Runnable, BookLoader.Callback {
	private final Library library;
	private final ExerciseItemView itemView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FileDownloader downloader;
	private volatile int size;
	private volatile boolean cancelled;
	private boolean ticking;// main thread only

	public ExerciseDownloader(Library library, ExerciseItemView itemView) {
		this.library = library;
		this.itemView = itemView;
	}

	/**
	 * Shows the cancel panel with its progress bar and downloads the unit's pack (3 threads).
	 */
	public void start() {
		ExerciseItemView.showView(itemView.getCancelLayout());
		itemView.getProgressBar().setMax(100);
		itemView.getProgressBar().setProgress(0);
		downloader = new FileDownloader(library, itemView.getExercise().path, new File(AppConfig.resDir), 3, 0);
		ticking = true;
		handler.post(this);
		new Thread(this::fetch).start();
	}

	/** Worker thread. */
	private void fetch() {
		try {
			size = downloader.getFileSize();
			downloader.download(this::finished);
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(this::fail);
		}
		if (cancelled)
			new File(downloader.getTempFilePath()).delete();
	}

	/** Worker thread: a complete pack becomes <name>.hj and is extracted on the main thread. */
	private void finished(int bytes) {
		File temp = new File(downloader.getTempFilePath());
		if (bytes != size) {
			temp.delete();
			handler.post(this::fail);
			return;
		}
		File pack = new File(temp.getPath().substring(0, temp.getPath().length() - 4));
		temp.renameTo(pack);
		handler.post(() -> {
			ticking = false;
			itemView.getProgressBar().setProgress(100);
			if (cancelled)
				pack.delete();
			else
				new BookLoader(pack, this).load();
		});
	}

	/** Main thread: a failed download toasts and sets the tile back. */
	private void fail() {
		ticking = false;
		if (cancelled)
			return;
		Toast.makeText(library, R.string.no_network, Toast.LENGTH_SHORT).show();
		onResult("unready");
	}

	/** Progress tick on the main thread, every 200 ms while downloading. */
	@Override
	public void run() {
		if (!ticking)
			return;
		itemView.getProgressBar().setProgress((int) (getProgress() * 100));
		handler.postDelayed(this, 200);
	}

	@Override
	public Context getContext() {
		return library;
	}

	/** Hides the progress and cancel panels; "ready": the tile turns ready, otherwise it goes back to not downloaded. */
	@Override
	public void onResult(String state) {
		ExerciseItemView.hideView(itemView.getCancelLayout());
		ExerciseItemView.hideView(itemView.getRootView().findViewById(R.id.downloading_layout));
		if ("ready".equals(state)) {
			itemView.onDownloadComplete();
			Toast.makeText(library, R.string.download_done, Toast.LENGTH_SHORT).show();
		} else
			itemView.stopDownloading();
	}

	public void cancel() {
		cancelled = true;
		ticking = false;
		if (downloader != null) {
			downloader.stop();
			new File(downloader.getTempFilePath()).delete();
		}
	}

	/** Downloaded share of the pack, 0..1. */
	public float getProgress() {
		return size > 0 ? (float) downloader.getDownloadedSize() / size : 0f;
	}
}
