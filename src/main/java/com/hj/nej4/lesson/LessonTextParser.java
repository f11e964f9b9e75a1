/*
 * Splits one lesson text line into main text and sub text. A "^" marks an explicit split, for
 * example "abc^def" gives main "abc" and sub "def". Without it the split falls before the first
 * character in a CJK ideograph, general punctuation, CJK symbol or full-width block, so "word漢字"
 * gives "word" and "漢字". A line with no such character keeps the whole line as main text, and
 * subText keeps whatever value an earlier call left. The number is only stored and returned.
 */
package com.hj.nej4.lesson;

import java.lang.Character.UnicodeBlock;

/**
 * 课文解析 ex. 「…^…」
 * 
 */
public final class LessonTextParser {
	private int index = 0;
	private int number = 0;
	private String mainText = "";
	private String subText = "";

	/**
	 * 获取 getMainText (String) 
	 * @return the mainText
	 */
	public final String getMainText() {
		return mainText;
	}

	/**
	 * 设置 setNumber (int)
	 * @param i
	 */
	public final void setNumber(int i) {
		number = i;
	}
	
	/**
	 * 解析
	 * @param textLine
	 */
	public final void parse(String textLine) {
		boolean flag = false;
		index = textLine.indexOf("^");

		if (index == -1) {
			int i = 0;
			do {				
				if (i >= textLine.length())
					break;

				Character c = Character.valueOf(textLine.charAt(i));
				UnicodeBlock unicodeBlock = UnicodeBlock.of(c.charValue());
				
				flag = unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
						|| unicodeBlock == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
						|| unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
						|| unicodeBlock == UnicodeBlock.GENERAL_PUNCTUATION
						|| unicodeBlock == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
						|| unicodeBlock == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
				
				if (flag) {
					mainText = textLine.substring(0, i);
					if (mainText.length() > 0 && mainText.substring(mainText.length() - 1).equals("^")) {
						mainText = mainText.substring(0, (mainText.length() - 1));
					}
					subText = textLine.substring(i, textLine.length());
					break;
				}
				i++;
			} while (true);
		} else {
			flag = true;
			mainText = textLine.substring(0, index);
			index++;
			subText = textLine.substring(index);
		}
		// flag stays false only when the scan reached the end, which includes an empty line.
		if (!flag)
			mainText = textLine;
	}



	/**
	 * 获取 getNumber (int) 
	 * @return the number
	 */
	public final int getNumber() {
		return number;
	}
}
