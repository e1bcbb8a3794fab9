package com.mm.android.avnetsdk.protocolstack;

/**
 * Alarm input or output states of a 0xE3 reply.
 */
public class Afk_alarm_info_s {
	public boolean bInput;
	public boolean bSupportTriggerMode;
	public int count;
	public byte[] state;
}
