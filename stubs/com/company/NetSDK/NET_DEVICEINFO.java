// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): what INetSDK.LoginEx
// reports about the device it logged in to.
package com.company.NetSDK;

public class NET_DEVICEINFO {
	public byte[] sSerialNumber = new byte[48];
	public byte byChanNum;
}
