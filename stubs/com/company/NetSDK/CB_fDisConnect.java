// Stands in for the callback interface of the vendor's native NetSDK (com.company.NetSDK): called
// when a login's connection to its device is lost (registered with INetSDK.Init).
package com.company.NetSDK;

public interface CB_fDisConnect {
	void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
