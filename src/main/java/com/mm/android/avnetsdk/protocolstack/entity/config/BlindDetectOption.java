/*
 * Blind detection settings of one channel, with the actions it triggers.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class BlindDetectOption {
	public boolean enable;
	public int level;
	public String region;
	public EventHandler eventHandler = new EventHandler();
}
