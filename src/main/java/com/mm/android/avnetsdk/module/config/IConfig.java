/*
 * Each of the three operations takes the device, an AV_IN_Config carrying the request and an
 * AV_OUT_Config for the result, and returns a boolean that tells the caller whether it worked.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;

/**
 * Handler of one E_ConfigType for AV_GetDeviceConfig and AV_SetDeviceConfig.
 */
public interface IConfig {
	public boolean getConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out);

	public boolean setConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out);

	public boolean delConfig(CDevice device, AV_IN_Config param_in, AV_OUT_Config param_out);
}
