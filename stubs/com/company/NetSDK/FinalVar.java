// Stands in for the constants class of the vendor's native NetSDK (com.company.NetSDK): the config
// names, query types and error codes that the stand-in INetSDK and its callers use.
package com.company.NetSDK;

public class FinalVar {
	// new-style (JSON) config names
	public static final String CFG_CMD_ENCODE = "Encode";
	public static final String CFG_CMD_CHANNELTITLE = "ChannelTitle";
	public static final String CFG_CMD_HDVR_DSP = "DSPEncodeCap";
	public static final String CFG_CMD_COMMGLOBAL = "CommGlobal";
	public static final String CFG_CMD_NTP = "NTP";
	public static final String CFG_CMD_ALARMINPUT = "Alarm";

	/** INetSDK.GetDevConfig: system attributes (SDKDEV_SYSTEM_ATTR_CFG). */
	public static final int SDK_DEV_DEVICECFG = 1;
	/** INetSDK.QueryDevState: encode capabilities (SDKDEV_DSP_ENCODECAP). */
	public static final int SDK_DEVSTATE_DSP = 17;
	/** INetSDK.QueryDevState: the wireless parts of an alarm box (NET_WIRELESS_DEVICE_LIST). */
	public static final int SDK_DEVSTATE_WIRELESS_DEVICE = 0x1140;
	/** INetSDK.QuerySystemInfo: function switches (SDK_DEV_ENABLE_INFO). */
	public static final int ABILITY_DEVALL_INFO = 26;
	/** SDK_DEV_ENABLE_INFO.IsFucEnable index: capabilities readable as CFG_CMD_HDVR_DSP. */
	public static final int EN_JSON_CONFIG = 30;
	/** INetSDK.ControlDevice: arm/disarm (CTRL_ARM_DISARM_PARAM_EX). */
	public static final int CTRLTYPE_CTRL_ARMED_EX = 265;
	/** INetSDK.ControlDevice: opens a door (NET_CTRL_ACCESS_OPEN). */
	public static final int CTRLTYPE_CTRL_ACCESS_OPEN = 254;

	// INetSDK.GetLastError codes
	public static final int NET_NOERROR = 0;
	public static final int NET_ERROR = -1;
	/** No device answers at the address and port. */
	public static final int NET_NETWORK_ERROR = 1;
	public static final int NET_INVALID_HANDLE = 2;
	public static final int NET_ILLEGAL_PARAM = 3;
	public static final int NET_UNSUPPORTED = 4;
	public static final int NET_INSUFFICIENT_BUFFER = 5;
	public static final int NET_LOGIN_ERROR_PASSWORD = 6;
	public static final int NET_LOGIN_ERROR_USER = 7;
	/** The device holds no config of that name (or channel). */
	public static final int NET_ERROR_GETCFG = 8;
	/** The config text is not valid JSON, or the config cannot be written. */
	public static final int NET_ERROR_SETCFG = 9;
	public static final int NET_ERROR_PARSE = 10;
	/** The device to initialise has an account already. */
	public static final int NET_ERROR_DEVICE_INITIALIZED = 11;
	/** The device holds no file of that name. */
	public static final int NET_NO_RECORD_FOUND = 20;
}
