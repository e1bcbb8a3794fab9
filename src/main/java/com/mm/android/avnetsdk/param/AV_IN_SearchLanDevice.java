/*
 * Search id, timeout, and the listener told of each found device and of the finish.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_SearchLanDevice {
	public int id;
	public int timeout;
	public SearchLanDeviceListener searchDeviceListener;
}
