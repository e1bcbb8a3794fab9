package com.mm.android.avnewnetsdk.param;

/**
 * New-style config request: the config name (for example "Encode") and the channel.
 */
public class AV_IN_GetNewDevConfig {
	public String nStrCommand;
	public int nChannelID;
}
