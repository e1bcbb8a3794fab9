package com.mm.common.util;

import java.nio.charset.Charset;

/**
 * Text of the fixed-size byte fields the device SDK fills (serial numbers, addresses).
 */
public class SerialNumberFormatter {
	/**
	 * The bytes up to the first zero, as UTF-8 text without surrounding blanks; "" for null.
	 */
	public static String format(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, Charset.forName("UTF-8")).trim();
	}
}
