package com.mm.android.avnetsdk.param;

public interface IAV_NetWorkListener {
	/**
	 * Reports the link state of a session (live view, playback or talk) and the device it runs on.
	 */
	public int onConnectStatus(AV_HANDLE hHandle, boolean bOnline, AV_HANDLE hLoginID, Object pUserParam);
}
