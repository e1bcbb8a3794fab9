package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Motion detection of one channel. Each mRegion row is a bitmask of its columns.
 */
public class CONFIG_MOTIONDETECT {
	public int bEnable;
	public int iLevel;
	public int iRow;
	public int iCol;
	public int[] mRegion;
	public EVENT_HANDLER hEvent;
}
