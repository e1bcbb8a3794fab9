package com.mm.android.avnewnetsdk.param;

/**
 * New-style config write: the config name, its struct and the channel.
 */
public class AV_IN_SetNewDevConfig {
	public String nCommand;
	public Object nCommandObject;
	public int nChannelID;
}
