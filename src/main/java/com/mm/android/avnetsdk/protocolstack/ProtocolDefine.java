/*
 * Time helpers for AV_Time values, plus the 32-byte header size shared by the protocol packets.
 * getAV_Time and getSeconds convert between epoch seconds and calendar fields in the default time
 * zone. getDifSeconds subtracts one time from another. timeCmp orders two times field by field,
 * and timeMax and timeMin build on it.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ProtocolDefine {
	public static final int HEADER_SIZE = 32;
	
	/**
	 * value is in seconds since the epoch. It is scaled to milliseconds and split into fields in
	 * the default time zone, with the month shifted to 1–12 and the last AV_Time field set to 0.
	 */
	public static AV_Time getAV_Time(long value) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(value * 1000);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		return new AV_Time(year, month, day, hour, minute, second, 0);
	}
	
	//time1 - time2
	public static int getDifSeconds(AV_Time time1, AV_Time time2) {

		int seconds = 0;
		
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, read
		// in the local time zone.
		Date t1 = new Date(time1.nYear - 1900, time1.nMonth - 1, time1.nDay, time1.nHour, time1.nMinute, time1.nSecond);
		Date t2 = new Date(time2.nYear - 1900, time2.nMonth - 1, time2.nDay, time2.nHour, time2.nMinute, time2.nSecond);
		
		// The difference is truncated to int; for example, 00:00:10 minus 00:00:00 on the same day
		// gives 10.
		seconds = (int) ((t1.getTime() - t2.getTime()) / 1000);

		return seconds;
	}
	
	public static long getSeconds(AV_Time time) {
		Calendar c = new GregorianCalendar(TimeZone.getDefault());
		// set() leaves the calendar's current milliseconds in place, but the division by 1000
		// drops them.
		c.set(time.nYear, time.nMonth - 1 , time.nDay, time.nHour, time.nMinute, time.nSecond);
		return c.getTime().getTime() / 1000;
	}
	
	/**
	 * time1 -  time2
	 */
	public static int timeCmp(AV_Time time1, AV_Time time2) {
		int result = 0;
		
		// Returns -1, 0 or 1, comparing from year down to second; for example, equal years with
		// months 5 and 4 stop at the month and give 1.
		if (time1.nYear != time2.nYear) {
			result = time1.nYear <= time2.nYear ? -1 : 1;
		} else if (time1.nMonth != time2.nMonth) {
			result = time1.nMonth <= time2.nMonth ? -1 : 1;
		} else if (time1.nDay != time2.nDay) {
			result = time1.nDay <= time2.nDay ? -1 : 1;
		} else if (time1.nHour != time2.nHour) {
			result = time1.nHour <= time2.nHour ? -1 : 1;
		} else if (time1.nMinute != time2.nMinute) {
			result = time1.nMinute <= time2.nMinute ? -1 : 1;
		} else if (time1.nSecond != time2.nSecond) {
			result = time1.nSecond <= time2.nSecond ? -1 : 1;
		}
		
		return result;
	}

	public static AV_Time timeMax(AV_Time t1, AV_Time t2) {
		// On a tie, timeMax returns t2.
		return ProtocolDefine.timeCmp(t1, t2) <= 0 ? t2 : t1;
	}
	
	public static AV_Time timeMin(AV_Time t1, AV_Time t2) {
		// On a tie, timeMin also returns t2.
		return ProtocolDefine.timeCmp(t1, t2) >= 0 ? t2 : t1;
	}
}
