package com.mm.params;

/**
 * A config to read from a device: its name and channel (-1 for the device as a whole).
 */
public class ConfigQuery {
	public int channel;
	public String name;
}
