package com.mm.android.avnetsdk.param;

/**
 * Talk request settings. The encode type, sample rate and bit depth fields share names with
 * AV_Audio_Format.
 */
public class AV_IN_Talk {
	public int nChannelNum;//audio num
	public int nChannelID;
	public int nEncodeType;//audio type
	public int nSamplesPerSecond;//Samples rate
	public int nBitsPerSample;//Samples bit
	public int nTranfer;
	
	public IAV_TalkStatusNotify talkStatusListener;
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;//play state listener
	
	public Object pUserParam;//user param
}
