package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;

/**
 * The "StorageNotExist" config: whether a missing disk raises an alarm, and what the alarm does.
 */
public class StorageNotExistOption {
	public boolean enable;
	public EventHandler eventHandler;
}
