/*
 * Callbacks for each LanDevice found during a search and for the end of the search.
 */
package com.mm.android.avnetsdk.param;

public interface SearchLanDeviceListener {
	public void onFindDevice(int nSearchId, LanDevice device);

	public void onSearchFinish(int nType);
}
