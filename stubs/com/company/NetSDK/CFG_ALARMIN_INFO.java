// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the "Alarm" config of
// one alarm input.
package com.company.NetSDK;

public class CFG_ALARMIN_INFO {
	public int nChannelID;
	public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
