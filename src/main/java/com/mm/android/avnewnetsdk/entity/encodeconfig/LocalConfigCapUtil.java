package com.mm.android.avnewnetsdk.entity.encodeconfig;

import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.List;

/**
 * The capability helpers of avnetsdk's LocalConfigCapUtil for the NetSDK's structs: names from
 * masks, the resolution index of a size and the bit-rate range of a video format.
 */
public class LocalConfigCapUtil {

	/**
	 * Bit n of the mask adds encode mode n ("H.264" is bit 7).
	 */
	public static List<String> getBaseEncode(int mask) {
		return com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil.getBaseEncode(mask);
	}

	/**
	 * Bit n of the mask adds resolution n (ResolutionTransform order, "D1" is bit 0).
	 */
	public static List<String> getResolutionType(int mask) {
		return com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil.getMainResolutionType(mask, "", null);
	}

	/**
	 * Index of the resolution with this width and height in either standard; 0 (D1) when none
	 * matches.
	 */
	public static int resolutionInttoSize(int width, int height, VideoStandar videoStandard) {
		return ResolutionTransform.getImageSize(width, height);
	}

	/**
	 * {min, max} bit rate in kbit/s for the format's resolution, frame rate and codec.
	 */
	public static int[] getImageBitRate(CFG_VIDEO_FORMAT format) {
		String profile = null;
		switch (format.emProfile) {
		case 1:
			profile = "Baseline";
			break;
		case 3:
			profile = "Extended";
			break;
		case 4:
			profile = "High";
			break;
		}
		String encodeMode = format.emCompression >= 0 && format.emCompression < 8
				? com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil.getEncodeModeStr(format.emCompression, profile)
				: null;
		return com.mm.android.avnetsdk.protocolstack.json.LocalConfigCapUtil.GetImageBitRate(
				ResolutionTransform.getImageSize(format.nWidth, format.nHeight), (int) format.nFrameRate,
				format.nIFrameInterval, 0, encodeMode, true);
	}
}
