package com.mm.android.avnetsdk.param;

public interface IAV_NotifyProcess {
	/**
	 * A call state pushed by a door station, with the current talk session and the device.
	 */
	public int onNotify(AV_HANDLE hTalkHandle, String strState, Object objDevice);
}
