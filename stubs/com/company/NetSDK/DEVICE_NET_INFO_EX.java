// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): one device found by a
// LAN search (INetSDK.StartSearchDevices).
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
	public byte[] szIP = new byte[64];
	public byte[] szMac = new byte[40];
	public byte[] szSerialNo = new byte[48];
	/** 1 = not initialised (no account set yet), 2 = initialised. */
	public byte byInitStatus;
	/** Bit 0: password reset by phone, bit 1: by e-mail. */
	public byte byPwdResetWay;
}
