// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the "NTP" config.
package com.company.NetSDK;

public class CFG_NTP_INFO {
	public boolean bEnable;
	public int emTimeZoneType;
}
