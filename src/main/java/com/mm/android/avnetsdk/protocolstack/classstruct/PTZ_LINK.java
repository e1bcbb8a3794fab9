package com.mm.android.avnetsdk.protocolstack.classstruct;

public class PTZ_LINK {
	public int iType;	// 0 none, 1 preset, 2 tour, 3 pattern
	public int iValue;
}
