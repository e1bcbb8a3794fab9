/*
 * Sets a device's SMS configuration after checking the handle and input. Errors go to the
 * manager's last error: AV_DEV_DISCONNECT for a disconnected device, AV_Illegal_Param for a null
 * argument. Otherwise the input is wrapped in a generic config request passed to the config-module
 * CSMSConfig.
 */
package com.mm.android.avnetsdk.module.extConfig;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.config.CSMSConfig;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_IN_SMSConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SMSConfig;

public class CExtConfigFunMdl extends CFuncMdl {

	public CExtConfigFunMdl() {
	}
 
	/**
	 * Returns the config call's result and copies it into output.success; output must be non-null
	 * whenever handle and input are.
	 */
	public boolean setSMSConfig(AV_HANDLE devHandle, AV_IN_SMSConfig input,
			AV_OUT_SMSConfig output) {
		boolean success = false;
		if(devHandle != null && input != null) {
			CDevice device = (CDevice)devHandle;
			if(device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
				return success;
			} else {
				AV_IN_Config config = new AV_IN_Config();
				config.value = input;
				success = new CSMSConfig().setConfig(device, config, new AV_OUT_Config());
				output.success = success;
			}
		} else {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		return success;
	}
}
