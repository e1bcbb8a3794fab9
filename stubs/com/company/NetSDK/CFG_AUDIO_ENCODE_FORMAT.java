// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the audio format of one
// stream.
package com.company.NetSDK;

public class CFG_AUDIO_ENCODE_FORMAT {
	public boolean abCompression;
	public boolean abDepth;
	public boolean abFrequency;
	public boolean abMode;
	public boolean abFrameType;
	public boolean abPacketPeriod;
	public int emCompression;
	public int nDepth;
	public int nFrequency;
	public int nMode;
	public int nFrameType;
	public int nPacketPeriod;
}
