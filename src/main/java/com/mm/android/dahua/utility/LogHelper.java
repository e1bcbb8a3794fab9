package com.mm.android.dahua.utility;

import android.util.Log;

/**
 * Debug log wrapper. When the caller passes its stack frame, the file and line are appended to
 * the message.
 */
public class LogHelper {

	private static String format(String msg, StackTraceElement where) {
		if (where == null) {
			return msg;
		}
		return msg + " (" + where.getFileName() + ":" + where.getLineNumber() + ")";
	}

	public static void d(String tag, String msg, StackTraceElement where) {
		Log.d(tag, format(msg, where));
	}

	public static void i(String tag, String msg, StackTraceElement where) {
		Log.i(tag, format(msg, where));
	}
}
