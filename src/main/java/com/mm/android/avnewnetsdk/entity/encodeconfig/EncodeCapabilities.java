package com.mm.android.avnewnetsdk.entity.encodeconfig;

/**
 * Capabilities of a channel's main and extra streams; index 0 of each array is the one in use.
 */
public class EncodeCapabilities {
	public EncodeCapOption[] mainFormat = new EncodeCapOption[1];
	public EncodeCapOption[] extraFormat = new EncodeCapOption[1];
}
