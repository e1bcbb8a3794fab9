// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the device's system
// attributes (INetSDK.GetDevConfig, command FinalVar.SDK_DEV_DEVICECFG).
package com.company.NetSDK;

public class SDKDEV_SYSTEM_ATTR_CFG {
	/** 0 PAL, 1 NTSC. */
	public byte byVideoStandard;
	public byte[] szDevType = new byte[32];
}
