// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): one wireless part of an
// alarm box.
package com.company.NetSDK;

public class NET_WIRELESS_DEVICE_INFO {
	public byte[] szSerialNumber = new byte[32];
	/** 2 = online. */
	public int emOnlineState;
	/** 2 = powered. */
	public int emPowerState;
	/** The alarm input the part reports on. */
	public int nAlarmIn;
	/** The kind of part (detector, siren, ...). */
	public int emType;
}
