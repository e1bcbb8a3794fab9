/*
 * Holds the audio and video settings of one stream, as used in the Encode config's main, extra and
 * snapshot arrays.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

/**
 * Settings of one stream.
 */
public class EncodeOption {
	/**
	 * Boolean and int fields stay false and 0, and strings null, until something fills them.
	 */
	public boolean AudioEnable;
	public boolean VideoEnable;
	public int AudioBitRate;
	public String AudioCompression;
	public int AudioFrequency;
	public int AudioDepth;
	public int AudioPacketPeriod;
	public int AudioMode;
	public String AudioPack;
	public String VideoCompression;
	public int VideoWidth;
	public int VideoHeight;
	public String VideoCustomResolutionName;
	public String VideoBitRateControl;
	public int VideoBitRate;
	public int VideoSize;
	public int VideoFPS;
	public int VideoGOP;
	public int VideoQualityRange;
	public int VideoQuality;
	public String VideoPack;
	public String VideoProfile;
}
