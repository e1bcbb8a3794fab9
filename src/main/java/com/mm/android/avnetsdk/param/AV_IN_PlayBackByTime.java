package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByTime {
	public int nChannelID;
	public int nRecordType;
	public int nSubType;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public IPlayView playView;
	public IAV_PlayerEventListener playerEventListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_DataListener dataListener;
	public IAV_DownFileListener downLoadListener;
	public Object pUserParam;			// window index (Integer)
	public String FilePath;				// set: record files are written below this path
	public boolean bOneFile = false;	// all files into one .dav
	public boolean bAutoDown = true;	// download the files one after the other
}
