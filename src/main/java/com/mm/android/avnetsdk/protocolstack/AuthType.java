package com.mm.android.avnetsdk.protocolstack;

/**
 * User rights, as named in the 0xB5 auth list.
 */
public enum AuthType {
	ACCOUNT,
	VIDEOCONF,
	ENCODECONF,
	RECORDCONF,
	ALARMCONF,
	ALARM,
	MONITOR,
	REPLAY
}
