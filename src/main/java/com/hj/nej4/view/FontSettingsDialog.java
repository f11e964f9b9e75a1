package com.hj.nej4.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hj.nej4.Library;

/**
 * Reading settings (text size, alignment, line spacing, typeface, play mode) kept in the
 * "FontSettings" preferences. Every change is saved at once and applied to the open lesson.
 */
public final class FontSettingsDialog {

	private static final String[] KEYS = { "textSize", "alignment", "lineSpacing", "typeface", "playMode" };
	private static final String[] TITLES = { "字号", "对齐", "行距", "字体", "播放模式" };
	private static final String[][] LABELS = {
			{ "小", "中", "大", "特大" },
			{ "左对齐", "居中" },
			{ "无", "小", "大" },
			{ "默认", "衬线", "等宽", "Micross" },
			{ "播完停止", "下一课", "单课循环" }, };
	/** Stored value of each choice; the typeface is stored as its index. */
	private static final int[][] VALUES = {
			{ 14, 16, 18, 22 },
			{ Gravity.LEFT, Gravity.CENTER_HORIZONTAL },
			{ 0, 4, 8 },
			{ 0, 1, 2, 3 },
			{ 0, 1, 2 }, };

	private final Library library;
	private final ExerciseView view;
	private final SharedPreferences settings;
	private AlertDialog dialog;

	public FontSettingsDialog(Library library, ExerciseView view) {
		this.library = library;
		this.view = view;
		settings = library.getSharedPreferences("FontSettings", Context.MODE_PRIVATE);
	}

	/** Text size in sp, by default ExerciseView.fontSize. */
	public int getTextSize() {
		return settings.getInt(KEYS[0], ExerciseView.fontSize);
	}

	/** Gravity.LEFT or Gravity.CENTER_HORIZONTAL. */
	public int getAlignment() {
		return settings.getInt(KEYS[1], Gravity.LEFT);
	}

	/** Pixels added between lines. */
	public int getLineSpacing() {
		return settings.getInt(KEYS[2], 0);
	}

	/** 0 stops and shows replay / prev / next, 1 goes to the next lesson, 2 repeats. */
	public int getPlayMode() {
		return settings.getInt(KEYS[4], 0);
	}

	public Typeface getTypeface() {
		switch (settings.getInt(KEYS[3], 0)) {
		case 1:
			return Typeface.SERIF;
		case 2:
			return Typeface.MONOSPACE;
		case 3:
			return Typeface.createFromAsset(library.getAssets(), "font/micross.ttf");
		default:
			return Typeface.DEFAULT;
		}
	}

	public boolean isCreated() {
		return dialog != null;
	}

	/**
	 * Builds the dialog: one row of radio buttons per setting, the stored choice checked.
	 */
	public void createDialog(Library context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = view.dpToPx(16);
		content.setPadding(pad, pad / 2, pad, 0);
		int[] current = { getTextSize(), getAlignment(), getLineSpacing(), settings.getInt(KEYS[3], 0), getPlayMode() };
		for (int s = 0; s < KEYS.length; s++) {
			TextView title = new TextView(context);
			title.setText(TITLES[s]);
			content.addView(title);
			RadioGroup group = new RadioGroup(context);
			group.setOrientation(RadioGroup.HORIZONTAL);
			for (int c = 0; c < LABELS[s].length; c++) {
				RadioButton button = new RadioButton(context);
				button.setId(View.generateViewId());
				button.setText(LABELS[s][c]);
				button.setTag(Integer.valueOf(VALUES[s][c]));
				group.addView(button);
				if (VALUES[s][c] == current[s])
					group.check(button.getId());
			}
			final String key = KEYS[s];
			group.setOnCheckedChangeListener((g, checkedId) -> save(key, (Integer) g.findViewById(checkedId).getTag()));
			content.addView(group);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		dialog = new AlertDialog.Builder(context).setTitle("阅读设置").setView(scroll)
				.setPositiveButton("确定", null).create();
	}

	private void save(String key, int value) {
		settings.edit().putInt(key, value).apply();
		view.refreshSettings();
	}

	public void show() {
		dialog.show();
	}
}
