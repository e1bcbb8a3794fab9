package com.mm.common.util;

import java.util.Date;

/**
 * Date helpers of the screens of the other versions.
 */
public class DateUtils {
	/**
	 * A new Date at the same instant, so changes to the copy leave the original alone; null stays
	 * null.
	 */
	public static Date copyDate(Date date) {
		return date == null ? null : new Date(date.getTime());
	}
}
