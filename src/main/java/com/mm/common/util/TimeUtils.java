package com.mm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time helpers of the screens of the other versions.
 */
public class TimeUtils {
	/**
	 * Reads the time in the given format and gives it as the 14-digit stamp yyyyMMddHHmmss that
	 * names the push picture folders ("2024-05-01 08:30:00" gives "20240501083000"). A time that
	 * does not fit the format is returned as it is.
	 */
	public static String formatTime(String time, String format) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
					.format(new SimpleDateFormat(format, Locale.US).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
	}
}
