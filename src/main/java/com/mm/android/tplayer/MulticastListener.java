package com.mm.android.tplayer;

/**
 * Replies to a MulticastClient search, and its end once the search time is over.
 */
public interface MulticastListener {
	int onData(byte[] data, int len, int searchId);

	void onSearchFinish(int searchId);
}
