package com.mm.android.ddns;

/**
 * 设备信息: one device as the DDNS server returns it. port, httpport and rtspport are the
 * device's ports; p2pType is 0 for VV P2P, 1 for overseas and 2 for home DH P2P.
 */
public class DDNSDevice {
	public String devname;
	public String url;
	public String ip;
	public String devSequence;
	public String loginUserName;
	public String loginUserPassword;
	public int port;
	public int httpport;
	public int rtspport;
	public int p2pType;
	public long validdays;
	/** Set by the DDNS screen when the device is already in the local device list. */
	public boolean isAdd;
}
