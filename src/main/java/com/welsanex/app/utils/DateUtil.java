/*
 * Creates a new SimpleDateFormat in Locale.US with the default time zone on each call, so the
 * methods share no formatter state.
 */
package com.welsanex.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，日期格式 yyyy-MM-dd
 */
public class DateUtil {

	private static final String DAY_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * yyyy-MM-dd 当天 0 点的毫秒数，解析失败返回 0
	 */
	public static long getLongOfDayTime(String day) {
		try {
			// Parsing is lenient by default, so an out-of-range month or day rolls over instead of
			// throwing.
			return new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(day).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static long getNowTimeInMillis() {
		return System.currentTimeMillis();
	}

	/** 本月第一天 yyyy-MM-dd */
	public static String getThisMonthFirstDay() {
		Calendar calendar = Calendar.getInstance();
		// Only the day changes; the time of day stays, but the pattern does not print it.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(calendar.getTime());
	}

	/** 本月最后一天 yyyy-MM-dd */
	public static String getThisMonthLastDay() {
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum uses the current month and year, giving 28 or 29 for February and 30 or
		// 31 for the other months.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(calendar.getTime());
	}

	/** 今天 yyyy-MM-dd */
	public static String getTodayDateStr() {
		return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
	}

	/**
	 * 日期字串（yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd）转为 yyyy-MM-dd HH:mm:ss，只有日期时为 0 点，解析失败原样返回
	 */
	public static String toDateTimeString(String str) {
		SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		try {
			// A date-only string ends before " HH" and throws, so it falls through to the day
			// pattern; any trailing text after the seconds is ignored.
			return timeFormat.format(timeFormat.parse(str));
		} catch (ParseException e) {
		}
		try {
			// A day-only input comes back with " 00:00:00" appended.
			return timeFormat.format(new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
}
