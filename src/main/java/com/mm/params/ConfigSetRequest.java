package com.mm.params;

/**
 * A config to write to a device: its name, channel (-1 for the device as a whole) and struct.
 */
public class ConfigSetRequest {
	public int channel;
	public String name;
	public Object data;
}
