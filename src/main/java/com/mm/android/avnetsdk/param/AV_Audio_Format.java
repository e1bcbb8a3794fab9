/*
 * Describes an audio stream by encode type, sample rate and bit depth, with constants for common
 * values, a field-by-field comparison and a readable form.
 */
package com.mm.android.avnetsdk.param;

import java.util.Locale;

public class AV_Audio_Format {
	public static final int AT_DEPTH_8 = 8;//Audio bit
	public static final int AT_DEPTH_16 = 16;//Audio bit
	
	public static final int AT_BITRATE_8192 = 8192;//Audio bit rate
	public static final int AT_BITRATE_48000 = 48000;//Audio bit rate
	public static final int AT_BITRATE_16000 = 16000;
	public static final int AT_BITRATE_8000 = 8000;
	
	/**
	 * Values for nEncodeType.
	 */
	public static final int AT_ENCODE_FORMAT_PCM = 1;//PCM
	public static final int AT_ENCODE_FORMAT_G711A = 2;//G711A
	public static final int AT_ENCODE_FORMAT_G711U = 3;//G711U
	
	public int nEncodeType;//audio type
	public int nSamplesPerSecond;//Samples rate
	public int nBitsPerSample;//Samples bit
	
	public AV_Audio_Format(){
		
	}
	
	public AV_Audio_Format(int nEncodeType, int nSamplesPerSecond, int nBitsPerSample){
		this.nEncodeType = nEncodeType;
		this.nSamplesPerSecond = nSamplesPerSecond;
		this.nBitsPerSample = nBitsPerSample;
	}
	
	/**
	 * 比较两个音频格式是否相同
	 */
	public boolean equals(AV_Audio_Format format){
		return format.nEncodeType == nEncodeType && format.nSamplesPerSecond == nSamplesPerSecond && format.nBitsPerSample == nBitsPerSample;
	}
	
	public String toString(){
		// Locale.US keeps digits ASCII whatever the default locale; new AV_Audio_Format(2, 8000,
		// 16) prints "type:2, bitrate:8000, bit:16".
		return String.format(Locale.US, "type:%d, bitrate:%d, bit:%d",nEncodeType, nSamplesPerSecond, nBitsPerSample);
	}
}
