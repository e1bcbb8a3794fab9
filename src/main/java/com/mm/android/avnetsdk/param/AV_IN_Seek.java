/*
 * The target AV_Time position and an int seek type.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Seek {
	public AV_Time stuPlayPos;
	public int nSeekType;
}
