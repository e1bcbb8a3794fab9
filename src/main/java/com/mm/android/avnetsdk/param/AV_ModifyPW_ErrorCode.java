/*
 * Outcome of a password change, read from AV_OUT_OperateAccount.errorCode; AV_ModifyPW_OK means
 * success.
 */
package com.mm.android.avnetsdk.param;

public enum AV_ModifyPW_ErrorCode {
	AV_ModifyPW_OK,
	AV_ModifyPW_Error,
	AV_ModifyPW_Error_Password,
	AV_ModifyPW_Error_Numbers,
	AV_ModifyPW_Password_NotMatched,
	AV_ModifyPW_NotAllowed_Modify,
	AV_ModifyPW_Error_Intension,
	AV_ModifyPW_noPremission
}
