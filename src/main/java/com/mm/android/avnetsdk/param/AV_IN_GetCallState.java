package com.mm.android.avnetsdk.param;

public class AV_IN_GetCallState {
	public String target;				// decimal number of the called party
	public String callID;
}
