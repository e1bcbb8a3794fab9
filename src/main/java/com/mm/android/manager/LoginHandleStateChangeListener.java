package com.mm.android.manager;

/**
 * Told by LoginHandleManager each time a device is really logged in (not on reuse of a handle).
 */
public interface LoginHandleStateChangeListener {
	public void onDeviceRealLogin(LoginHandle handle);
}
