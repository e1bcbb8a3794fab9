package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * Motion detection of one channel. Each region entry is one row, bit n = column n.
 */
public class MotionDetectOption {
	public boolean enable;
	public int level = 1;
	public long[] region = new long[0];
	public int row = 18;
	public int col = 22;
	public EventHandler eventHandler = new EventHandler();
}
