/*
 * Abilities of up to three main and three extra streams; slots start null.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class EncodeCapabilities {
	public EncodeCapOption[] mainFormat = new EncodeCapOption[3];
	public EncodeCapOption[] extraFormat = new EncodeCapOption[3];
}
