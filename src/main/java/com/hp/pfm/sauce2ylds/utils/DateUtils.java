/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the default locale and
 * time zone.
 */
package com.hp.pfm.sauce2ylds.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String getTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 不能解析时为 null */
	public static Date getStrToDate(String text, String pattern) {
		try {
			// Text whose start does not match the pattern gives null instead of an exception.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
