/*
 * Formats the current time or date and re-formats stored date-time strings. Each call builds a new
 * SimpleDateFormat in the default locale and time zone.
 */
package com.pelrimex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 存储的日期时间格式 */
	private static final String Format_DateTime = "yyyy-MM-dd HH:mm:ss";
	private static final String Format_Date = "yyyy-MM-dd";

	public static String formatNowDateTime() {
		return new SimpleDateFormat(Format_DateTime).format(new Date());
	}

	public static String formatNowDate() {
		return new SimpleDateFormat(Format_Date).format(new Date());
	}

	/**
	 * 将存储的日期时间（yyyy-MM-dd HH:mm:ss）按指定格式输出，失败时原样返回
	 */
	public static String formatSpecificDateTime(String dateTime, String pattern) {
		try {
			// Any input that fails to parse, such as a null or mismatched string, or a bad
			// pattern, makes the catch return the input unchanged. A stored value at 10:03:00 with
			// pattern "HH:mm" gives "10:03".
			Date date = new SimpleDateFormat(Format_DateTime).parse(dateTime);
			return new SimpleDateFormat(pattern).format(date);
		} catch (Exception e) {
			return dateTime;
		}
	}

	/**
	 * 是否为非空的纯数字串
	 */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only the ASCII digits 0-9 count, so signs, dots and other Unicode digits make the
			// result false.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
