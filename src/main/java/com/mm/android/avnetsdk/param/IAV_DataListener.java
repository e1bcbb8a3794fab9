package com.mm.android.avnetsdk.param;

public interface IAV_DataListener {
	/**
	 * Raw stream packets of a session that plays without a view.
	 */
	public int onData(AV_HANDLE hHandle, byte[] data, int nOffset, int nLength, AV_MediaInfo mediaInfo, Object objUserParam);
}
