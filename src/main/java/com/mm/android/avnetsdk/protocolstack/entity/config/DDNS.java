package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "DDNS" config, one table per DDNS service.
 */
public class DDNS {
	public DDNSOption[] tables;
}
