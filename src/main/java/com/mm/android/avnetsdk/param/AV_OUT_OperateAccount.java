/*
 * Holds the AV_ModifyPW_ErrorCode outcome of the account operation.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_OperateAccount {
	public AV_ModifyPW_ErrorCode errorCode;
}
