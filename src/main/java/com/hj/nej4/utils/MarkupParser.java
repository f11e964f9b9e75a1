package com.hj.nej4.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns [h1], [h2], [h3] and [b] tags into styled text. Only the tags are removed, so every
 * other character keeps its order.
 */
public final class MarkupParser {

	private static final Pattern TAG = Pattern.compile("\\[(/?)(h1|h2|h3|b)\\]");
	private static final String[] NAMES = { "h1", "h2", "h3", "b" };
	/** Relative size per tag in NAMES order; 1 means bold only. */
	private static final float[] SIZES = { 1.4f, 1.2f, 1.1f, 1f };

	public static SpannableStringBuilder parse(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int[] openAt = { -1, -1, -1, -1 };
		int last = 0;
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			builder.append(text, last, m.start());
			last = m.end();
			int t = Arrays.asList(NAMES).indexOf(m.group(2));
			if (m.group(1).length() == 0) {
				openAt[t] = builder.length();
			} else if (openAt[t] >= 0) {
				int end = builder.length();
				builder.setSpan(new StyleSpan(Typeface.BOLD), openAt[t], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (SIZES[t] != 1f)
					builder.setSpan(new RelativeSizeSpan(SIZES[t]), openAt[t], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				openAt[t] = -1;
			}
		}
		builder.append(text, last, text.length());
		return builder;
	}
}
