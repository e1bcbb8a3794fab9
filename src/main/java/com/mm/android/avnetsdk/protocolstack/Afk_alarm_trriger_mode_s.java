package com.mm.android.avnetsdk.protocolstack;

/**
 * Trigger mode of each alarm output (0 auto, 1 manual, 2 off), from a 0xE3 [8]=5 reply.
 */
public class Afk_alarm_trriger_mode_s {
	public int channel_count;
	public byte[] trriger_mode;
}
