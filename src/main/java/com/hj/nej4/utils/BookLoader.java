package com.hj.nej4.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 资源包(zip)解压：显示进度对话框，由ZipExtractThread解压到AppConfig.resDir
 */
public final class BookLoader {

	/**
	 * Gives the context for the progress dialog and receives "ready" once the pack is extracted,
	 * "unready" when it is not loaded.
	 */
	public interface Callback {
		Context getContext();

		void onResult(String state);
	}

	private final File zip;
	private final Callback callback;
	ProgressDialog progressBar;
	/** zip length / total uncompressed size, so ZipExtractThread's maximum matches its progress. */
	float scale;
	Handler handler;

	public BookLoader(File zip, Callback callback) {
		this.zip = zip;
		this.callback = callback;
	}

	/**
	 * Must run on the main thread. A pack that is no zip toasts and reports "unready".
	 */
	public void load() {
		long total = 0;
		try (ZipFile file = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();)
				total += Math.max(0, e.nextElement().getSize());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(callback.getContext(), "资源包已损坏", Toast.LENGTH_SHORT).show();
			callback.onResult("unready");
			return;
		}
		scale = total > 0 ? (float) zip.length() / total : 1f;
		progressBar = new ProgressDialog(callback.getContext());
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMessage("正在解压资源包…");
		progressBar.setCancelable(false);
		progressBar.show();
		handler = new Handler(Looper.getMainLooper(), this::handle);
		new ZipExtractThread(this, zip).start();
	}

	/**
	 * what 1: progress (arg1 = bytes / 10000); what 2: extraction done; what 3: extraction failed,
	 * the files already written to the unit (obj) are removed.
	 */
	private boolean handle(Message msg) {
		if (msg.what == 1)
			progressBar.setProgress(msg.arg1);
		else if (msg.what == 2) {
			progressBar.dismiss();
			callback.onResult("ready");
		} else if (msg.what == 3) {
			File[] parts = new File(AppConfig.resDir, (String) msg.obj).listFiles();
			if (parts != null)
				for (File part : parts)
					part.delete();
			progressBar.dismiss();
			Toast.makeText(callback.getContext(), "资源包已损坏", Toast.LENGTH_SHORT).show();
			callback.onResult("unready");
		}
		return true;
	}
}
