/*
 * Loads one lesson from the unit folder chosen in AppConfig. The constructor first records, for
 * each marker slot, which media file exists, preferring the .hjmp3 name over the .mp3 one, and
 * counts the files found in AppConfig.fileCount. It then reads the lesson's .dat file line by
 * line. When a line contains a marker, AppConfig.sectionFlags for that slot picks the reader: 1
 * for plain text, 2 for numbered pairs, 3 for LessonParser sentences and 4 for exercises. Each
 * reader consumes lines up to a lone "*", so the outer loop resumes after that section.
 */
package com.hj.nej4.lesson;

import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.CryptoUtil;
import com.hj.nej4.utils.LessonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

/**
 * 简单课文数据加载器
 * 
 */
public final class LessonLoader {
	private StringBuilder[] textSections;// 课文内容
	private StringBuilder[] grammarSections;// 语法内容
	public Vector[] sentenceLists;// 句子列表
	private LinkedList questions;// 习题链表
	private String[] filePaths;
	private LessonParser parser;

	/**
	 * 构造
	 */
	public LessonLoader() throws IOException {
		// fileCount is shared static state, so it is reset here to count only this lesson's media
		// files.
		AppConfig.fileCount = 0;
		filePaths = new String[AppConfig.markerCount];
		textSections = new StringBuilder[AppConfig.markerCount];
		grammarSections = new StringBuilder[AppConfig.markerCount];
		sentenceLists = new Vector[AppConfig.markerCount];

		questions = new LinkedList();

		for (int i = 0; i < AppConfig.markerCount; i++) {// 读取文件路径
			// File names use currentIndex + 1, so the lesson at index 0 looks for files beginning
			// with "1_" followed by its fileKeys entry.
			String path = AppConfig.currentPath + "/"
					+ (AppConfig.currentIndex + 1) + "_" + AppConfig.fileKeys[i]
					+ ".hjmp3";
			String mp3Path = AppConfig.currentPath + "/"
					+ (AppConfig.currentIndex + 1) + "_" + AppConfig.fileKeys[i]
					+ ".mp3";
			if (new File(path).exists()) {// 如果存在
				filePaths[i] = path;
				AppConfig.fileCount++;
			} else if (new File(mp3Path).exists()) {
				filePaths[i] = mp3Path;
				AppConfig.fileCount++;
			} else
				filePaths[i] = null;
		}

		String filePath = AppConfig.currentPath + "/"
				+ (AppConfig.currentIndex + 1) + ".dat";
		BufferedReader reader = CryptoUtil.openReader(filePath);
		// When the .dat file cannot be opened the constructor returns here, so filePaths and
		// fileCount are already set but every section array stays null.
		if (reader == null)
			return;

		String line;

		while ((line = reader.readLine()) != null) {// 读取内容
			// Every marker is tested against each line, so a line holding two markers runs both
			// readers in marker order, and the second reads on from where the first stopped.
			for (int i = 0; i < AppConfig.markerCount; i++)
				if (line.trim().contains(AppConfig.markers[i])) {
					if (AppConfig.sectionFlags[i] == 1) {
						textSections[i] = new StringBuilder("");
						LessonLoader.readTextBlock(reader, textSections[i]);// 读取课文
					} else if (AppConfig.sectionFlags[i] == 2) {
						grammarSections[i] = new StringBuilder("");
						readNumberedLines(reader, grammarSections[i]);// 读取语法
					} else if (AppConfig.sectionFlags[i] == 3) {
						parser = new LessonParser();
						parser.parse(reader);

						sentenceLists[i] = parser.lines;
					} else if (AppConfig.sectionFlags[i] == 4)
						readExercises(reader);// 读取习题
				}
		}
		reader.close();
	}

	/**
	 * 读取习题
	 * 
	 * @param reader
	 */
	private void readExercises(BufferedReader reader) {
		try {
			String line;
			while ((line = reader.readLine()) != null) {// 循环读取

				if (line.trim().equals("*"))
					break;
				// Exercise layout: an "@question" line, a line of options separated by "|", the
				// 1-based number of the right option, then one explanation line. Other lines, and
				// a bare "@", are skipped until a lone "*".
				if (line.trim().length() > 1 && line.startsWith("@")) {
					LessonQuestion question = new LessonQuestion(
							line.substring(1));
					String optionLine = reader.readLine();
					String[] options = optionLine.split("\\|");

					int rightIndex = Integer.parseInt(reader.readLine().trim());// 正确答案

					int size = options.length;
					// The right option goes into a random slot and the rest fill the other slots
					// in their file order. Example: options A|B|C with right answer 2 and
					// rightSlot 0 gives slot 0 = B, then slot 1 = A, and slot 2 skips j=1 (B) to
					// take C, so rightIndex becomes 0.
					int rightSlot = (int) (Math.random() * size);// 随机设置

					question.setOptionCount(size);
					question.options[rightSlot] = options[rightIndex - 1];// 添加选项
					for (int j = 0, k = 0; k < size; k++)
						if (k != rightSlot) {
							if (j == rightIndex - 1)
								j++;
							question.options[k] = options[j++];
						}
					question.rightIndex = rightSlot;
					question.explanation = reader.readLine();// 习题解析
					questions.add(question);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取编号内容
	 * 
	 * @param reader
	 * @param sb
	 */
	private static void readNumberedLines(BufferedReader reader, StringBuilder sb) {
		try {
			String str;
			// Non-blank lines alternate between a numbered line and an unnumbered one, and blank
			// lines do not flip the alternation. Example: lines X, Y, Z become "\n1. X\n\nY\n\n2.
			// Z\n".
			boolean flag = true;
			int i = 1;
			while ((str = reader.readLine()) != null) {
				if (str.trim().equals("*"))
					break;

				if (!str.trim().equals("")) {
					if (flag)
						sb.append("\n" + i++ + ". " + str + "\n");// 添加
					else
						sb.append("\n" + str + "\n");

					flag = !flag;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文本
	 * 
	 * @param reader
	 * @param sb
	 */
	private static void readTextBlock(BufferedReader reader, StringBuilder sb) {
		try {
			String str;
			// Unlike readNumberedLines, blank lines are kept, each line followed by a newline, up
			// to a lone "*" or the end of the file.
			while ((str = reader.readLine()) != null) {
				if (str.trim().equals("*"))
					break;
				sb.append(str + "\n");// 添加
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 获取 getMediaPaths 获得各项媒体文件路径
	 * 
	 * @return the filePaths
	 */
	public final String[] getMediaPaths() {
		// Slots whose .hjmp3 and .mp3 files are both absent hold null.
		return filePaths;
	}

	/**
	 * 获取 getTextSections 获得各项标志文本内容 StringBuilder
	 * 
	 * @return the textSections
	 */
	public final StringBuilder[] getTextSections() {
		return textSections;
	}

	/**
	 * 获取 getGrammarSections 获得语法内容 StringBuilder
	 * 
	 * @return the grammarSections
	 */
	public final StringBuilder[] getGrammarSections() {
		return grammarSections;
	}

	/**
	 * 获取 getQuestions 获得习题链表 LinkedList
	 * 
	 * @return the questions
	 */
	public final LinkedList getQuestions() {
		return questions;
	}

}
