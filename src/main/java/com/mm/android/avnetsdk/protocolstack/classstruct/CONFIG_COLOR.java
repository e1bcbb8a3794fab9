package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Picture colour of one channel, one COLOR_PARAM per period of the day.
 */
public class CONFIG_COLOR {
	public COLOR_PARAM[] Color;
}
