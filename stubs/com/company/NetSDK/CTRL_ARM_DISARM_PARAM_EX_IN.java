// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): arm/disarm request.
package com.company.NetSDK;

public class CTRL_ARM_DISARM_PARAM_EX_IN {
	public String szDevID;
	public String szDevPwd;
	/** 0 disarm, 1 arm. */
	public int emState;
	public int emSceneMode;
}
