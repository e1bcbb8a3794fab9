package com.mm.android.avnetsdk.param;

/**
 * Where a sub-connection goes and which session it serves.
 */
public class Afk_connect_param_t {
	public String strSevIp;
	public int nSevPort;
	public int nChannel;
	public int nConnectID;
	public int nConnType;
	public int nInterfaceType;
	public Object userdata;
}
