// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the device whose
// password rules INetSDK.GetPwdSpecs is asked for.
package com.company.NetSDK;

public class NET_IN_PWD_SPECI {
	public byte[] szMac = new byte[40];
}
