package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Device attributes, system info type 1.
 */
public class ClassDevATTR {
	public int iAlarmInCaps;
	public int iAlarmOutCaps;
}
