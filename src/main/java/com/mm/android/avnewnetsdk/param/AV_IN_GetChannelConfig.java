/*
 * Request for ConfigManager.getChannelConfig: the single channel to read.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_GetChannelConfig {
	public int nChannelID;
}
