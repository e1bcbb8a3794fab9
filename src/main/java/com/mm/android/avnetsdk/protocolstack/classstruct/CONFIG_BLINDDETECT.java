package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Blind (tamper) detection of one channel.
 */
public class CONFIG_BLINDDETECT {
	public byte bEnable;
	public int iLevel;
	public EVENT_HANDLER hEvent;
}
