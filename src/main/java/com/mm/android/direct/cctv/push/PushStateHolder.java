package com.mm.android.direct.cctv.push;

/**
 * Whether push is switched on for the device being set up.
 */
public class PushStateHolder {
	private boolean enabled;

	public PushStateHolder(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
