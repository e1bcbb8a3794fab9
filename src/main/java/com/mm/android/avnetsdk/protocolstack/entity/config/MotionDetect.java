package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * "MotionDetect" config, one table per channel.
 */
public class MotionDetect {
	public MotionDetectOption[] tables;
}
