// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the "CommGlobal" config
// of an alarm box (armed or not, current scene, the scenes' alarm inputs).
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_COMMGLOBAL_INFO implements Serializable {
	public boolean bEnable;
	/** 1 out, 2 home, 8 custom. */
	public int emCurrentScene;
	public CFG_SCENE_INFO[] stuScense = new CFG_SCENE_INFO[3];

	/** maxAlarmIn: room for the alarm inputs of each scene. */
	public CFG_COMMGLOBAL_INFO(int maxAlarmIn) {
		for (int i = 0; i < stuScense.length; i++) {
			stuScense[i] = new CFG_SCENE_INFO(maxAlarmIn);
		}
	}
}
