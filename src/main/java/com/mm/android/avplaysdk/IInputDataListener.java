package com.mm.android.avplaysdk;

/**
 * Asks the source of a playback stream for more data; nRemainTime is what the player still holds,
 * in milliseconds.
 */
public interface IInputDataListener {
	void notifyInputData(int nRemainTime);
}
