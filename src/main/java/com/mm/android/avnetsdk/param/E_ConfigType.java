package com.mm.android.avnetsdk.param;

/**
 * Kind of config read or written by AV_GetDeviceConfig and AV_SetDeviceConfig.
 */
public enum E_ConfigType {
	NORMAL_CFG,
	SYS_CFG,
	CHANNEL_NAME,
	MEDIA_CAPABILITY,
	MMS_CFG
}
