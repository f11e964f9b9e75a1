package com.hj.nej4.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.nej4.Library;
import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.utils.BookLoader;

import java.io.File;

/**
 * 导入资源包：浏览存储卡的文件对话框，选中或扫描到本单元的资源包后解压
 */
public final class FileBrowserView {

	AlertDialog dialog;
	/** The scan line, INVISIBLE until a scan runs. */
	TextView scanText;
	BookLoader.Callback callback;
	Library context;
	File entry;
	ScanThread scanThread;
	File[] files;
	String currentPath;
	String storagePath;
	FileListAdapter adapter;
	DialogHandler handler;
	/** The unit whose pack is imported. */
	LessonItem unit;
	private ExerciseItemView itemView;

	/**
	 * Must be built on the main thread, where the handler delivers the scan messages.
	 */
	public FileBrowserView(Library context, LessonItem unit) {
		this.context = context;
		this.unit = unit;
		storagePath = Environment.getExternalStorageDirectory().getPath();
		handler = new DialogHandler(this);
		callback = new BookLoader.Callback() {
			public Context getContext() {
				return FileBrowserView.this.context;
			}

			// "ready" turns the tile ready, anything else sets that state.
			public void onResult(String state) {
				if ("ready".equals(state))
					itemView.onDownloadComplete();
				else
					itemView.setState(state);
			}
		};
	}

	public void setItemView(ExerciseItemView itemView) {
		this.itemView = itemView;
	}

	/**
	 * Lists the storage root and shows the dialog: parent / scan / cancel buttons, the scan line
	 * and the file list.
	 */
	public void start() {
		currentPath = storagePath;
		files = new File(storagePath).listFiles();
		adapter = new FileListAdapter(this);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		addButton(bar, "上一级", new ParentDirClickListener(this));
		addButton(bar, "扫描", new ScanClickListener(this));
		addButton(bar, "取消", new CancelScanClickListener(this));
		root.addView(bar);
		scanText = new TextView(context);
		scanText.setVisibility(View.INVISIBLE);
		root.addView(scanText);
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new FileItemClickListener(this));
		root.addView(list);
		dialog = new AlertDialog.Builder(context).setTitle("导入资源包").setView(root).create();
		dialog.setOnKeyListener(new KeyDismissListener(this));
		// only the buttons and back close it, so the tile always hears the result
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}
