package com.mm.android.avnetsdk.param;

public class AV_IN_QueryIOControlState {
	public int emType;					// 1 alarm in, 2 alarm out, 7 trigger mode
}
