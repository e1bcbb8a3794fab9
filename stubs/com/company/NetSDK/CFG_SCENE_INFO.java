// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the alarm inputs armed
// in one scene of an alarm box.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SCENE_INFO implements Serializable {
	public int[] pnAlarmInChannels;
	public int nRetAlarmInChannelsCount;

	public CFG_SCENE_INFO(int maxAlarmIn) {
		pnAlarmInChannels = new int[maxAlarmIn];
	}
}
