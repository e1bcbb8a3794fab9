package com.mm.android.avnewnetsdk.param;

import com.company.NetSDK.CFG_ENCODE_INFO;

/**
 * What ConfigManager.getChannelConfig reads for one channel: the video standard (0 PAL, 1 NTSC),
 * the "Encode" config and the encode capabilities (CFG_DSPENCODECAP_INFO or SDKDEV_DSP_ENCODECAP).
 */
public class AV_OUT_GetChannelConfig {
	public int nErrorCode;
	public int nVideoStandard;
	public CFG_ENCODE_INFO nEncode;
	public Object nEncodeCaps;
}
