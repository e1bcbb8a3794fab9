package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * One record file entry of a 0xB6 search reply (layout in NativeProtocolHelper).
 */
public class DIRINFO2 {
	public int nSYear;
	public int nSMonth;
	public int nSDay;
	public int nSHour;
	public int nSMin;
	public int nSSec;
	public int nEYear;
	public int nEMonth;
	public int nEDay;
	public int nEHour;
	public int nEMin;
	public int nESec;
	public int nCardNo;
	public int nAudioOrVideo;	// 0 picture file, otherwise video
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public byte nDriveNo;
	public byte HInt;
	public int ImportantRecID;
	public int RecType;
}
