package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * One alarm input.
 */
public class AlarmOption {
	public boolean enable;
	public String name;
	public String senseMethod;
	public String sensorType;	// NC or NO
	public EventHandler eventHandler = new EventHandler();
}
