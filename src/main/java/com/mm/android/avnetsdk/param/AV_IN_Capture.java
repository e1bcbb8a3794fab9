/*
 * Capture settings for a channel, plus the IAV_CaptureDataListener that receives the bytes.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Capture {
	public int channelId;
	public int quality;
	public int imageSize;
	public int mode;
	public int interSnap;
	public IAV_CaptureDataListener captureListener;
}
