/*
 * Translates numeric result codes from the device into the SDK's enums for password changes and
 * for login.
 */
package com.mm.android.avnetsdk.param;

public class ParamHelper {
	
	/**
	 * Code 0 means success here; any code not listed falls to AV_ModifyPW_Error, the same as code
	 * 1.
	 */
	public static final AV_ModifyPW_ErrorCode accountErrorConvert(int errorCode){
		AV_ModifyPW_ErrorCode result;
		switch(errorCode){
		case 8:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Password;
			break;
		case 11:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Numbers;
			break;
		case 1:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Error;
			break;
		case 9:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Password_NotMatched;
			break;
		case 10:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_NotAllowed_Modify;
			break;
		case 0:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_OK;
			break;
		case 13:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Error_Intension;
			break;
		default:
			result = AV_ModifyPW_ErrorCode.AV_ModifyPW_Error;
		}
		
		return result;
	}
	
	/**
	 * This table differs from accountErrorConvert: 8 maps to AV_Login_OK and 0 to a password
	 * error, so the two converters must not be swapped. Unlisted codes give AV_Login_Error.
	 */
	public static final AV_Login_ErrorCode loginErrorConvert(int errorCode){
		AV_Login_ErrorCode result;
		switch(errorCode){
		case 9:
			result = AV_Login_ErrorCode.AV_Login_Error_Connect;
			break;
		case 0:
			result = AV_Login_ErrorCode.AV_Login_Error_Password;
			break;
		case 11:
			result = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
			break;
		case 4:
			result = AV_Login_ErrorCode.AV_Login_Error_Locked;
			break;
		case 3:
			result = AV_Login_ErrorCode.AV_Login_Error_ReLogin;
			break;
		case 1:
			result = AV_Login_ErrorCode.AV_Login_Error_UserName;
			break;
		case 6:
			result = AV_Login_ErrorCode.AV_Login_Error_DeviceBusy;
			break;
		case 5:
			result = AV_Login_ErrorCode.AV_Login_Error_Blacklist;
			break;
		case 8:
			result = AV_Login_ErrorCode.AV_Login_OK;
			break;
		case 7:
			result = AV_Login_ErrorCode.AV_Login_Error_Wrong_Version;
			break;
		default:
			result = AV_Login_ErrorCode.AV_Login_Error;
		}
		return result;
	}
	
}
