/*
 * A single flag that tells whether the permission is held.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_QueryUserInfo {
	public boolean bHasPermission;
}
