/*
 * Binary form of one time section: an enable value and its start and end times.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class TIMESECTION {
	public int enable;
	public int startHour;
	public int startMinute;
	public int startSecond;
	public int endHour;
	public int endMinute;
	public int endSecond;
}
