/*
 * Callback that gets the captured bytes together with their channel and mode.
 */
package com.mm.android.avnetsdk.param;

public interface IAV_CaptureDataListener {
	public void captureData(byte channel, byte mode, byte[] data);
}
