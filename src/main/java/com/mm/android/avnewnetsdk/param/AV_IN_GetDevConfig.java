package com.mm.android.avnewnetsdk.param;

/**
 * Old-style config request: the NetSDK command number and the channel.
 */
public class AV_IN_GetDevConfig {
	public int nCommand;
	public int nChannelID;
}
