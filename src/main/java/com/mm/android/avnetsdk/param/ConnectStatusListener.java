package com.mm.android.avnetsdk.param;

public interface ConnectStatusListener {
	/**
	 * Reports that the link to a logged-in device went up or down.
	 */
	public int onConnectStatus(AV_HANDLE hLoginID, boolean bOnline, String strDevIp, int nDevPort, Object pUserParam);
}
