/*
 * Converts between dates and text with SimpleDateFormat in the default locale, does day arithmetic
 * with Calendar, and maps an "HH:mm" time to a meal-period index.
 */
package com.core.lib.utils.main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串的转换。
 */
public class DateUtilBase {

    /** 按 pattern(如 "yyyy-MM-dd"、"HH:mm")格式化 */
    public static String stringFromDate(Date date, String pattern) {
        // A new formatter per call keeps concurrent callers from sharing SimpleDateFormat state,
        // which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 按 pattern 解析，解析不了返回 null */
    public static Date dateFromString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date 加 days 天(可为负) */
    public static Date addDateOfDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** 某年某月(1-12)的天数 */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time's fields so only year and month decide; February 2024
        // gives 29.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so month 1 becomes 0.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * "HH:mm" 所在的测量时段，为 gls_select_test_time_array / gls_select_test_time_index_array 的下标：
     * 0 早餐前, 1 早餐后, 2 午餐前, 3 午餐后, 4 晚餐前, 5 晚餐后, 6 睡前, 7 夜晚。
     */
    public static int getMealWhich(String hhmm) {
        // 代码中没有时段划分，取整点连续区间：5-8 早餐前, 8-11 早餐后, 11-13 午餐前, 13-17 午餐后, 17-19 晚餐前, 19-21 晚餐后, 21-24 睡前, 0-5 夜晚
        int hour = Integer.parseInt(hhmm.substring(0, hhmm.indexOf(':')).trim());
        // Only the hour counts: "12:30" gives 12 and index 2, and "08:00" already gives 1. Text
        // without ':' or without a numeric hour throws.
        if (hour < 5) {
            return 7;
        } else if (hour < 8) {
            return 0;
        } else if (hour < 11) {
            return 1;
        } else if (hour < 13) {
            return 2;
        } else if (hour < 17) {
            return 3;
        } else if (hour < 19) {
            return 4;
        } else if (hour < 21) {
            return 5;
        } else {
            return 6;
        }
    }
}
