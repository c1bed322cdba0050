/*
 * Formats a Calendar's time with a pattern given by the caller, building a new SimpleDateFormat on
 * each call.
 */
package com.hp.pfm.sauce2ylds.im.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IMDateUtil {

	public static String date2Str(Calendar c, String format) {
		return new SimpleDateFormat(format).format(c.getTime());
	}
}
