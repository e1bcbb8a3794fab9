// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the video format of
// one stream. The ab* flags say which values the device filled in.
package com.company.NetSDK;

public class CFG_VIDEO_FORMAT {
	public boolean abCompression;
	public boolean abWidth;
	public boolean abHeight;
	public boolean abBitRateControl;
	public boolean abBitRate;
	public boolean abFrameRate;
	public boolean abIFrameInterval;
	public boolean abImageQuality;
	public boolean abFrameType;
	public boolean abProfile;
	/** Index into EncodeManger.ENCODE_MODE (7 = H.264). */
	public int emCompression;
	public int nWidth;
	public int nHeight;
	/** 0 constant, 1 variable bit rate. */
	public int emBitRateControl;
	/** kbit/s. */
	public int nBitRate;
	public float nFrameRate;
	public int nIFrameInterval;
	/** 1 (lowest) .. 6 (best). */
	public int emImageQuality;
	public int nFrameType;
	/** H.264 profile: 1 Baseline, 2 Main, 3 Extended, 4 High. */
	public int emProfile;
}
