/*
 * Holds an hour, minute and second that cannot change after construction. The constructor checks
 * no ranges, so callers must pass valid values.
 */
package com.mm.android.direct.cctv.remoteconfig.entity;

/**
 * A time of day to the second.
 */
public class TimeOfDay {
	private final int hour;
	private final int minute;
	private final int second;

	public TimeOfDay(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
}
