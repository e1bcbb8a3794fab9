// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the device's function
// switches (INetSDK.QuerySystemInfo, type FinalVar.ABILITY_DEVALL_INFO).
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
	public int[] IsFucEnable = new int[512];
}
