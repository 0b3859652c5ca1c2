/*
 * Compares and reformats date text with SimpleDateFormat and swallows parse errors: compare_date
 * falls back to 0, and formatDate returns its input unchanged.
 */
package com.calnotix.video.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    /**
     *  比较日期大小
     * @param DATE1 日期文本（yyyy-MM-dd）
     * @param DATE2 日期文本（yyyy-MM-dd）
     * @return 1 表示 DATE1 较晚，-1 表示较早，相等或解析失败返回 0
     */
    public static int compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // Compares epoch milliseconds of each day's midnight in the default time zone; parse
            // ignores text after the day, such as a time, so two values on the same day compare as
            // 0.
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }


    /**
     * 日期的格式化
     * @param time1 日期文本
     * @param type 目标格式
     * @return 新日期格式文本，解析失败时返回原文本
     */
    public static String formatDate(String time1, String type) {
        String time2 = time1;
        // Input must match yyyy-MM-dd HH:mm:ss, otherwise a ParseException leaves time2 equal to
        // time1. An invalid pattern in type throws IllegalArgumentException, which is not caught
        // here.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            //yyyy-MM-dd HH:mm:ss  为转换待的格式
            Date d = df.parse(time1);
            String format = type != null ? type : time1;
            df = new SimpleDateFormat(format);
            time2 = df.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time2;
    }
}
