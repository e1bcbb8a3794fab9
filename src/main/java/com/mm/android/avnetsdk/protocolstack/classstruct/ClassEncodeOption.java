package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Encode settings of one channel: the main* fields for the main stream, the others for the extra
 * stream.
 */
public class ClassEncodeOption {
	public byte ImageSize;
	public byte BitRateControl;
	public byte Frames;
	public byte ImgQlty;
	public int usBitRate;
	public byte EncodeMode;
	public byte AVEnable;
	public byte AudioEnable;
	public byte VideoEnable;
	public byte AudioCompression;
	public int IFrameInterval;
	public byte Profile;

	public byte mainImageSize;
	public byte mainBitRateControl;
	public byte mainFrames;
	public byte mainImgQlty;
	public int mainusBitRate;
	public byte mainEncodeMode;
	public byte mainAVEnable;
	public byte mainAudioEnable;
	public byte mainVideoEnable;
	public byte mainAudioCompression;
	public int mainIFrameInterval;
	public byte mainProfile;
}
