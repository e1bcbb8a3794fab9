package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "Alarm" config, one table per alarm input.
 */
public class Alarm {
	public AlarmOption[] tables;
}
