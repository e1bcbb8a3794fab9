// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): what an alarm triggers.
package com.company.NetSDK;

public class CFG_ALARM_MSG_HANDLE {
	/** Channels recorded on the alarm, 32 per entry. */
	public int[] dwRecordMask = new int[16];
}
