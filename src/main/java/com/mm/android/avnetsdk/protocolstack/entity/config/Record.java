package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "Record" config (record plan), one table per channel.
 */
public class Record {
	public RecordOption[] tables;
}
