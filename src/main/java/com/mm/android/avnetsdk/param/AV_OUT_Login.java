/*
 * Login result: error code defaulting to AV_Login_OK, protocol version, device type, video
 * standard, channel and alarm counts.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public AV_Login_ErrorCode emErrorCode = AV_Login_ErrorCode.AV_Login_OK;
	public int nDeviceType;
	public int nProtocolVersion;
	public String strDeviceType;
	public int nVideoStandard;			// 0 PAL, 1 NTSC
	public int nChannelCount;
	public int nDigitalChnNum;
	public int nAlarmInCount;
	public int nAlarmOutCount;
	public boolean isSupportPreview;
}
