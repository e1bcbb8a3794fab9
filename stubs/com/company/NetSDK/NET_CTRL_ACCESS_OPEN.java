// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the door to open
// (INetSDK.ControlDevice with FinalVar.CTRLTYPE_CTRL_ACCESS_OPEN).
package com.company.NetSDK;

public class NET_CTRL_ACCESS_OPEN {
	public int nChannelID;
}
