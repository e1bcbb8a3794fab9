// Stands in for the callback interface of the vendor's native NetSDK (com.company.NetSDK): one call
// per device found by INetSDK.StartSearchDevices.
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
	void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
