/*
 * Holds process-wide static state shared by the lesson classes: screen scales, resource paths,
 * unit tables, section marker tables and the current selection. selectLesson records the chosen
 * unit's level and lesson range and builds its folder under resDir. It then loads that folder's
 * list.bat into currentLines through CryptoUtil. getCurrentLine, getLineCount and getLines read
 * that list, and currentIndex picks the line.
 */
package com.hj.nej4.utils;

import android.os.Environment;

import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.lesson.LessonLevel;

import java.io.BufferedReader;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 程序设置
 * 
 */
public final class AppConfig {

	public static float screenScale;// 屏幕缩放比例
	public static float screenHeightScale = 0;
	public static int widthScale, heightScale;

	public static boolean dataLoaded = false;// 加载数据库标记
	public static String[] serverUrls = {
			"http://cdn.example/resource/xbry1/android",
			"http://cdn.example/resource/xbry2/android",
			"http://cdn.example/resource/xbry3/android",
			"http://cdn.example/resource/xbry4/android", };

	public static String baseDir = Environment.getExternalStorageDirectory()
			.getPath() + "/HJApp/nej4";// 基础路径

	/**
	 * Row i belongs to LessonLevel i. Column j gives a unit's first lesson here and its last
	 * lesson in the same cell of sectionEnds, so row 3, column 4 covers lessons 13 to 15. Both
	 * tables must keep the same shape.
	 */
	public static final int[][] sectionStarts = {
			{ 1, 4, 7, 10, 13, 17 }, 
			{ 1, 4, 7, 10, 13, 17 },
			{ 1, 4, 7, 10, 13, 17 }, 
			{ 1, 4, 7, 10, 13, 16 }, };

	public static final int[][] sectionEnds = {
			{ 3, 6, 9, 12, 16, 20 },
			{ 3, 6, 9, 12, 16, 20 },
			{ 3, 6, 9, 12, 16, 20 }, 
			{ 3, 6, 9, 12, 15, 18 }, };// 每单元的前后

	public static LinkedList currentLines = new LinkedList();// 当前列表项
	public static int currentIndex = 0;// 当前index
	public static String currentPath;// 当前进行的课的路径
	public static LessonLevel currentLevel;
	public static int currentFirstLesson;
	public static int currentLastLesson;//当前进行的单元的结尾课

	/**
	 * markers, sectionTitles, fileKeys and sectionFlags are indexed in parallel. markerCount is
	 * taken from markers at class load, and fileKeys and sectionFlags start as nulls and zeros, so
	 * they must be filled before LessonLoader runs.
	 */
	public static String[] markers = {// 各项标记（内容开头）
			"*word", "*preamble", "*text", "*grammar", "*exercise" };
	public static String[] sectionTitles = { "词汇", "前文", "本文", "语法", "习题" };// 各项标题
	public static int fileCount = 0;// 文件数
	public static int markerCount = markers.length;// 标签数
	public static String[] fileKeys = new String[markerCount];
	public static int[] sectionFlags = new int[markerCount];// section旗标

	public static String emailDomain = "@mail.example";// email domain
	public static boolean debugMode = false;// 是否以调试模式运行
	public static String dbFileName = "HJXBRY3.db";// 数据库名
	public static int dbVersion = 7;// 数据库版本
	public static String resDir = baseDir + "/res";

	public static String updateUrl = "http://update.example/app/api/mobile_Update.ashx?action=update&appname=android_jp_xbry4";

	public static int currentPosition = 0;
	
	/**
	 * 获取当前index的课程内容
	 * 
	 * @return
	 */
	public static String getCurrentLine() {
		// Throws IndexOutOfBoundsException when currentIndex is outside the list, for example
		// after a selection whose list file was missing.
		return (String) AppConfig.currentLines.get(AppConfig.currentIndex);
	}

	/**
	 * 获取选定项的课程内容列表
	 * 
	 * @param item
	 */
	public static void selectLesson(LessonItem item) {
		// Clearing first means a missing or unreadable list file leaves the list empty instead of
		// holding the previous unit's lines.
		AppConfig.currentLines.clear();

		AppConfig.currentLevel = item.getLevel();
		AppConfig.currentFirstLesson = item.getFirstLesson();
		AppConfig.currentLastLesson = item.getLastLesson();
		// For example, level NEJ_1 with lessons 1 to 3 gives resDir + "/NEJ_1_1_3".
		AppConfig.currentPath = AppConfig.resDir + "/" + item.getLevel().name() + "_" + AppConfig.currentFirstLesson + "_"
				+ AppConfig.currentLastLesson;

		File listFile = new File(AppConfig.currentPath + "/list.bat");
		readLines(listFile);
	}

	/**
	 * 从文件中读取
	 * 
	 * @param file
	 */
	private static void readLines(File file) {
		if (file != null && file.exists()) {
			String filePath = file.getAbsolutePath();
			BufferedReader reader = CryptoUtil.openReader(filePath);
			if (reader == null)
				return;

			String line;
			try {
				// Every line is added as read, blank lines included.
				while ((line = reader.readLine()) != null) {
					AppConfig.currentLines.add(line);
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(e.toString());
			}
		}
	}

	/**
	 * 获取 getLineCount (int) 获取课程行数
	 * 
	 * @return the lineCount
	 */
	public static int getLineCount() {
		return AppConfig.currentLines.size();
	}

	/**
	 * 获取 getLines (LinkedList) 获取课程内容描述链表
	 * 
	 * @return the currentLines
	 */
	public static List getLines() {
		return AppConfig.currentLines;
	}
}
