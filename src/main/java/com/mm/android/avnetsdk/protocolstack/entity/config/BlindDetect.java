package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "BlindDetect" config, one table per channel.
 */
public class BlindDetect {
	public BlindDetectOption[] tables;
}
