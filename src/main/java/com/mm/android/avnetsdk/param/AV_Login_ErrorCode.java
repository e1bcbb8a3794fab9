/*
 * Login results: AV_Login_OK means success and every other constant names a failure; AV_OUT_Login
 * starts from AV_Login_OK.
 */
package com.mm.android.avnetsdk.param;

public enum AV_Login_ErrorCode {
	AV_Login_OK,
	AV_Login_Error,
	AV_Login_Error_Connect,
	AV_Login_Error_Timeout,
	AV_Login_Error_Password,
	AV_Login_Error_UserName,
	AV_Login_Error_ReLogin,
	AV_Login_Error_Locked,
	AV_Login_Error_Blacklist,
	AV_Login_Error_DeviceBusy,
	AV_Login_Error_ExceedMaxUserNum,
	AV_Login_Error_Wrong_Version,
	AV_Login_Error_Wrong_NoSupport
}
