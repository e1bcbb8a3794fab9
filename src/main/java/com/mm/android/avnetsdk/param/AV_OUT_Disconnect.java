/*
 * Call state text returned by the disconnect call to the caller.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Disconnect {
	public String callState;
}
