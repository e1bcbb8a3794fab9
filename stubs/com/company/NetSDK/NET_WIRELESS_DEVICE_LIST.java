// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the wireless parts of
// an alarm box, as INetSDK.QueryDevState fills them in.
package com.company.NetSDK;

public class NET_WIRELESS_DEVICE_LIST {
	public NET_WIRELESS_DEVICE_INFO[] stuDevices;
	public int nRetCount;

	public NET_WIRELESS_DEVICE_LIST(int maxCount) {
		stuDevices = new NET_WIRELESS_DEVICE_INFO[maxCount];
	}
}
