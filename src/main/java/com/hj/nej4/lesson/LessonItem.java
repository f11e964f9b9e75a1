package com.hj.nej4.lesson;

import com.hj.nej4.utils.AppConfig;

import java.io.File;

/**
 * 课程条目
 * 
 */
public final class LessonItem {
	private LessonLevel level;// 级别
	private int state;// 单元学习状态
	/**
	 * From LessonDatabase this holds the unit's last lesson number (sectionEnds), and row holds
	 * its first (sectionStarts).
	 */
	private int column;// 单元结尾
	private int row;// 单元开头
	public String path;// 单元路径
	private int[] sizeSteps = {24,16,10,8};
	/**
	 * 构造
	 * @param level
	 * @param state
	 * @param row
	 * @param column
	 * @param path
	 */
	public LessonItem(LessonLevel level, int state, int row, int column, String path) {
		this.level = level;
		this.state = state;
		this.column = column;
		this.row = row;
		this.path = path;
	}

	/**
	 * 获取 getLevel (LessonLevel) 
	 * @return the level
	 */
	public final LessonLevel getLevel() {
		return level;
	}

	/**
	 * 获取 getRow (int) 
	 * @return the row
	 */
	public final int getRow() {
		return row;
	}

	/**
	 * 获取 getRowNumber (int) 
	 * @return the row
	 */
	public final int getRowNumber() {
		// Same value as getRow.
		return row;
	}

	/**
	 * 获取 getColumn (int) 
	 * @return the column
	 */
	public final int getColumn() {
		return column;
	}
	
	/**
	 * 获取 getState (int) 
	 * @return the state
	 */
	public final int getState() {		
		return state;
	}
	
	/**
	 * 切换学习状态
	 */
	public final void toggleState() {
		// Flips 0 and 1. Any other value v becomes 1 - v.
		state = 1 - state;
	}

	/**
	 * 准备下载：确保资源目录存在
	 */
	public final void prepareDownload() {
		new File(AppConfig.resDir).mkdirs();
	}

	
}
