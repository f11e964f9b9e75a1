package com.hj.nej4.utils;

import com.hj.nej4.lesson.LessonTextParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a block of LRC style lines ("[mm:ss.xx]text") up to its "*" line.
 */
public final class LessonParser {

	private static final Pattern TIME_TAG = Pattern.compile("^\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)$");

	/** LessonTextParser items in file order, each numbered with its time in ms. */
	public Vector lines = new Vector();

	/**
	 * Lines without a time tag are skipped. "[01:02.50]text" is numbered 62500.
	 */
	public void parse(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().equals("*"))
				break;
			Matcher m = TIME_TAG.matcher(line.trim());
			if (!m.matches())
				continue;
			int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
			// The fraction is read as digits after the decimal point: ".5" and ".50" are 500 ms.
			if (m.group(3) != null)
				ms += Integer.parseInt((m.group(3) + "00").substring(0, 3));
			LessonTextParser p = new LessonTextParser();
			p.parse(m.group(4));
			p.setNumber(ms);
			lines.add(p);
		}
	}
}
