package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * The 6 time sections of one day.
 */
public class WEEKSECTION {
	public TIMESECTION[] timesection;
}
