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
	 * From LessonDatabase these hold the unit's first (sectionStarts) and last (sectionEnds)
	 * lesson numbers.
	 */
	private int lastLesson;// 单元结尾
	private int firstLesson;// 单元开头
	public String path;// 单元路径
	private int[] sizeSteps = {24,16,10,8};
	/**
	 * 构造
	 * @param level
	 * @param state
	 * @param firstLesson
	 * @param lastLesson
	 * @param path
	 */
	public LessonItem(LessonLevel level, int state, int firstLesson, int lastLesson, String path) {
		this.level = level;
		this.state = state;
		this.lastLesson = lastLesson;
		this.firstLesson = firstLesson;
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
	 * 获取 getFirstLesson (int) 
	 * @return the firstLesson
	 */
	public final int getFirstLesson() {
		return firstLesson;
	}

	/**
	 * 获取 getLastLesson (int) 
	 * @return the lastLesson
	 */
	public final int getLastLesson() {
		return lastLesson;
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
