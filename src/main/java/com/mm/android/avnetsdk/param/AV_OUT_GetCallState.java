/*
 * The call state that was queried, held as a string.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_GetCallState {
	public String callState;
}
