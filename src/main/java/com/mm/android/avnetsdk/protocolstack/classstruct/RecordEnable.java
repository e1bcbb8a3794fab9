package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * System info type 25.
 */
public class RecordEnable {
	public int isSupportNewA5Query;	// 1: the device takes the new 0xA5 record search
}
