/*
 * Calendar fields of one point in time, set one by one or through the seven-argument constructor;
 * the no-argument constructor leaves every field at 0.
 */
package com.mm.android.avnetsdk.param;

import java.util.Locale;

public class AV_Time {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;
	public int nMilliSecond;

	public AV_Time() {

	}

	public AV_Time(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nMilliSecond) {
		this.nYear = nYear;
		this.nMonth = nMonth;
		this.nDay = nDay;
		this.nHour = nHour;
		this.nMinute = nMinute;
		this.nSecond = nSecond;
		this.nMilliSecond = nMilliSecond;
	}

	/**
	 * Digits only (yyyyMMddHHmmss), because downloaded record files are named after it.
	 */
	public String toString() {
		// Each field is zero-padded, so month 3 becomes 03 and second 9 becomes 09; nMilliSecond
		// is not printed.
		return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
