// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): parameter of
// INetSDK.ControlDevice with FinalVar.CTRLTYPE_CTRL_ARMED_EX.
package com.company.NetSDK;

public class CTRL_ARM_DISARM_PARAM_EX {
	public CTRL_ARM_DISARM_PARAM_EX_IN stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
}
