/*
 * Picks an E_AccountType, whose only constant is MODIFY_PASSWORD, and carries the matching value
 * object.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_OperateAccount {
	public E_AccountType accountTpe;
	public Object value;				// AV_IN_ModifyPW for MODIFY_PASSWORD
}
