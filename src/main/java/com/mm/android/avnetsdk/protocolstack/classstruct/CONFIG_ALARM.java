package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * One alarm input.
 */
public class CONFIG_ALARM {
	public boolean bEnable;
	public int iSensorType;	// 0 NC, 1 NO
	public EVENT_HANDLER hEvent;
}
