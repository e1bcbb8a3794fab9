package com.mm.android.avnetsdk.param;

/**
 * One record file found on the device, as the download request needs it back.
 */
public class RecordFileInfo {
	public AV_Time startTime = new AV_Time();
	public AV_Time endTime = new AV_Time();
	public int nCardNo;
	public int nAudioOrVideo;	// 0 picture, otherwise video
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public byte nDriveNo;
	public byte HInt;
	public int ImportantRecID;
	public int RecType;
	public boolean bDownloadFinished = false;
}
