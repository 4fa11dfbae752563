/*
 * Formats epoch-millisecond timestamps as compact or readable strings, compares two day strings,
 * and measures how long ago the last history sync happened. Each method builds its own
 * SimpleDateFormat in the default locale, so calls share no formatter state.
 */
package com.wellarix.smartpregnancy.utils;

import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: 时间戳格式化、yyyy-MM-dd 日期比较、距上次同步的时长.
 */
public final class DateUtils2 {

	/**
	 * Fourteen digits with no separators, so 2014-12-27 23:28:23 becomes 20141227232823.
	 */
	private static final String PATTERN_COMPACT = "yyyyMMddHHmmss";
	private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String PATTERN_DAY = "yyyy-MM-dd";

	private DateUtils2() {
	}

	/** 当前时间戳 (毫秒) */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 时间戳 -> yyyyMMddHHmmss
	 */
	public static String format(long millis) {
		return new SimpleDateFormat(PATTERN_COMPACT, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 时间戳 -> yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 今天, yyyy-MM-dd
	 */
	public static String getToday() {
		return new SimpleDateFormat(PATTERN_DAY, Locale.getDefault()).format(new Date(currentTimeMillis()));
	}

	/**
	 * 比较两个 yyyy-MM-dd 日期 (只解析开头的日期部分, 之后的字符忽略).
	 * @return first 早于 second 时为 1, 晚于时为 -1, 同一天或无法解析时为 0
	 */
	public static int compareDate(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_DAY, Locale.getDefault());
		try {
			// parse reads only the date at the start of each string, so "2015-03-01 08:00" and
			// "2015-03-01" count as the same day and give 0.
			Date d1 = format.parse(first);
			Date d2 = format.parse(second);
			if (d1.before(d2)) {
				return 1;
			} else if (d1.after(d2)) {
				return -1;
			}
		} catch (ParseException e) {
			// An unparsable string falls through to 0, the same result as two equal days.
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 距上次同步到的历史数据时间已过去的秒数
	 */
	public static int getElapsedSeconds() {
		long last = SyncInfoPrefs.getLastHistoryDataTime(ResourceUtils.getAppContext());
		// Dividing by 1000 truncates, so 90500 ms since the stored time gives 90.
		return (int) ((currentTimeMillis() - last) / 1000);
	}
}
