package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * A weekly schedule: 7 days of 6 time sections.
 */
public class CONFIG_WORKSHEET {
	public int iName;
	public WEEKSECTION[] tsSchedule;
}
