/*
 * Old, new and check password strings; AV_IN_OperateAccount carries it for MODIFY_PASSWORD.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_ModifyPW {
	public String oldPassword;
	public String newPassword;
	public String checkPassword;
}
