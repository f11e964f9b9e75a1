/*
 * Searches /sdcard on its own thread for the current unit's book file, sending each entry name to
 * the chooser's handler as it goes. A directory's files are checked before its subdirectories are
 * entered. On a match it stores the file in chooser.entry, asks through the handler, and waits
 * until resume() is called. After the whole tree it sends the finished message.
 */
package com.hj.nej4.view;

import android.os.Message;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

final class ScanThread implements Runnable {

	final FileBrowserView chooser;
	Thread thread;
	boolean waiting;

	public ScanThread(FileBrowserView chooser) {
		waiting = true;
		this.chooser = chooser;
		thread = new Thread(this);
		thread.start();
	}

	private void scanDirectory(File path) {
		File[] files = path.listFiles();
		if (files != null && files.length != 0) {
			List<File> dirs = new LinkedList<File>();
			for (File f : files) {
				Message msg = new Message();
				msg.obj = f.getName();
				msg.what = 4;
				chooser.handler.sendMessage(msg);
				if (f.isFile() && f.getName().equals(
						chooser.unit.getLevel().name() + "_" + chooser.unit.getFirstLesson() + "_" + chooser.unit.getLastLesson() + ".hj")) {
					chooser.entry = f;
					waiting = true;
					Message msg2 = new Message();
					msg2.what = 3;
					chooser.handler.sendMessage(msg2);
					// block until the user has answered the dialog
					synchronized (this) {
						try {
							// The loop keeps waiting after any wake-up that did not come from
							// resume() clearing the flag.
							while (waiting)
								wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				} else if (f.isDirectory())
					dirs.add(f);
			}
			for (File dir : dirs)
				scanDirectory(dir);
		}
	}

	public final synchronized void resume() {
		waiting = false;
		notify();
	}

	public final void run() {
		scanDirectory(new File("/sdcard"));
		Message msg = new Message();
		msg.what = 5;
		chooser.handler.sendMessage(msg);
	}
}
