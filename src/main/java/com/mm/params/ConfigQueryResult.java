package com.mm.params;

/**
 * Where a config read goes: the struct the caller hands in, filled in by the read.
 */
public class ConfigQueryResult {
	public Object data;
}
