/*
 * Formats a date with a SimpleDateFormat built on each call; if format throws, the stack trace is
 * printed and null is returned.
 */
package com.hj.nej4.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 *
 */
public final class DateFormatter {

    /**
     * 格式化
     *
     * @param date
     * @param format 输出格式
     * @return
     */
    public static String formatDate(Date date, String format) {
        String str = null;
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            str = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

}
