/*
 * One PTZ action an event triggers on the given channel.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class PtzLink {
	public String type = "None";	// None, Preset, Tour, Pattern
	public int channelNum;
	public int param1;
	public int param2;
	public int param3;
}
