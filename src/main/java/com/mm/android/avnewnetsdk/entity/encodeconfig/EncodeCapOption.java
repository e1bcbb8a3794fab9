package com.mm.android.avnewnetsdk.entity.encodeconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * What one stream may be set to: codecs, H.264 profiles, resolutions, frame rates up to FPSMax and
 * bit rates in kbit/s from BitRateMin to BitRateMax.
 */
public class EncodeCapOption {
	public List<String> VideoCompressionTypes = new ArrayList<String>();
	public List<String> H264Profile = new ArrayList<String>();
	public List<String> VideoResolutionTypes = new ArrayList<String>();
	public int FPSMax;
	public int BitRateMin;
	public int BitRateMax;
}
