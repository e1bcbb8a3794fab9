package com.mm.params;

/**
 * What a config write reports besides success: whether the device restarts to apply it.
 */
public class ConfigSetResult {
	public boolean restart;
}
