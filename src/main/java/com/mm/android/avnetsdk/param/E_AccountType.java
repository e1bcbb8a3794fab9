/*
 * Account operations, where MODIFY_PASSWORD is the only constant.
 */
package com.mm.android.avnetsdk.param;

public enum E_AccountType {
	MODIFY_PASSWORD
}
