/*
 * Downloads one URL into a ".tmp" file next to its target. A single HEAD request fixes the size.
 * When the first ranged GET gets a 206 answer, the remaining parts go to worker threads while the
 * calling thread copies the first part. All threads write at their own offsets into the same temp
 * file and add to one shared counter. The volatile stop flag ends every copy loop. Renaming the
 * temp file is left to the listener's owner.
 */
package com.hj.nej4.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件下载：服务器支持Range(206)时分段多线程下载，否则单线程。先写入临时文件(.tmp)。
 */
public final class FileDownloader {
	private final String url;
	private final File dir;
	private final File file;
	private final int threads;
	/**
	 * -2 is kept apart from -1, which getContentLength returns when the server sends no length.
	 */
	private int fileSize = -2;// -2: not fetched yet
	private final AtomicInteger downloaded = new AtomicInteger();
	private volatile boolean stopped;

	/**
	 * The file is dir/<last path segment of url>. ctx and flag are not needed here.
	 */
	public FileDownloader(Context ctx, String url, File dir, int threads, int flag) {
		this.url = url;
		this.dir = dir;
		this.threads = threads;
		file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
	}

	public String getTempFilePath() {
		return file.getPath() + ".tmp";
	}

	/**
	 * Content-Length from a HEAD request, fetched once; -1 when the server sends none.
	 */
	public synchronized int getFileSize() throws IOException {
		// Synchronized, so the HEAD request runs at most once even when several threads ask.
		if (fileSize == -2) {
			HttpURLConnection c = open("HEAD", null);
			fileSize = c.getContentLength();
			c.disconnect();
		}
		return fileSize;
	}

	public int getDownloadedSize() {
		return downloaded.get();
	}

	/**
	 * Makes the running download end; download() then returns without calling its listener.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Downloads into the temp file, then reports the byte count unless stopped. A failed part
	 * leaves the count short.
	 */
	public void download(DownloadListener listener) throws Exception {
		dir.mkdirs();
		int size = getFileSize();
		// Deletes any earlier temp file first, because "rw" does not truncate and old bytes past
		// the new end would stay.
		new File(getTempFilePath()).delete();
		// With size 1000 and 3 threads, part is (1000+2)/3 = 334. A single thread or an unknown
		// size gives part = size.
		int part = threads > 1 && size > 0 ? (size + threads - 1) / threads : size;
		// A Range header goes out only when the file really splits; otherwise a plain GET fetches
		// everything.
		HttpURLConnection first = open("GET", part > 0 && part < size ? "bytes=0-" + (part - 1) : null);
		List<Thread> workers = new ArrayList<Thread>();
		if (first.getResponseCode() == 206) {
			// For 1000 bytes and part 334 the workers fetch 334-667 and 668-999, since end is
			// capped by the size.
			for (int from = part; from < size; from += part) {
				final int start = from, end = Math.min(size, from + part) - 1;
				Thread worker = new Thread(() -> {
					try {
						HttpURLConnection c = open("GET", "bytes=" + start + "-" + end);
						// A worker that gets 200 would receive the whole file, which it would
						// write at its offset, so it gives up instead.
						if (c.getResponseCode() != 206)
							throw new IOException("range not served: " + c.getResponseCode());
						copy(c, start);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
				worker.start();
				workers.add(worker);
			}
		}
		// The calling thread copies part 0 itself, or the whole body after a 200, while the
		// workers run.
		copy(first, 0);
		// Joining makes the counter final before it is reported.
		for (Thread worker : workers)
			worker.join();
		if (!stopped)
			listener.onDownloadFinished(downloaded.get());
	}

	private HttpURLConnection open(String method, String range) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		if (range != null)
			c.setRequestProperty("Range", range);
		// getResponseCode sends the request, so every connection returned here already has a 200
		// or 206 status.
		int code = c.getResponseCode();
		if (code != 200 && code != 206)
			throw new IOException("HTTP " + code + " for " + url);
		return c;
	}

	private void copy(HttpURLConnection c, long offset) throws IOException {
		// Each thread opens its own RandomAccessFile, so their seek positions are independent;
		// "rw" creates the file when it is absent.
		try (InputStream in = c.getInputStream(); RandomAccessFile out = new RandomAccessFile(getTempFilePath(), "rw")) {
			out.seek(offset);
			byte[] buf = new byte[8192];
			// The stop flag is checked before each read, so a stop ends the loop within one
			// buffer, and the counter grows only after a write succeeds.
			for (int n; !stopped && (n = in.read(buf)) != -1; downloaded.addAndGet(n))
				out.write(buf, 0, n);
		} finally {
			c.disconnect();
		}
	}
}
