/*
 * Lists the codecs, resolutions and profiles one stream allows, with its bit-rate, frame-rate and
 * buffer limits.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.ArrayList;
import java.util.List;

/**
 * What one stream can be set to.
 */
public class EncodeCapOption {
	/**
	 * The lists start empty rather than null, so an unfilled option iterates as having no choices.
	 */
	public List<String> AudioCompressionTypes = new ArrayList<String>();
	public int AudioMaxBufferTime;
	public List<String> VideoCompressionTypes = new ArrayList<String>();
	public List<String> VideoResolutionTypes = new ArrayList<String>();
	public int BitRateMin;
	public int BitRateMax;
	public int FPSMax;
	public int MaxBufferTime;
	public int MaxROICount;
	public String Channle;
	public List<String> H264Profile = new ArrayList<String>();
}
