package com.mm.android.avnetsdk.param;

import java.util.Locale;

public class AV_IN_Login {
	public String strDevIP;				// address, DDNS domain or P2P serial
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public int deviceType;				// 0/4 P2P serial, 1/2 DDNS domain, other direct address
	public int nSpecCap;
	public boolean bCloudLogin = false;
	public ConnectStatusListener connStatusListener;

	public String toString() {
		// The password is left out of the log text.
		return String.format(Locale.US, "ip:%s, port:%d, user:%s, deviceType:%d, specCap:%d, cloud:%b",
				strDevIP, nDevPort, strUsername, deviceType, nSpecCap, bCloudLogin);
	}
}
