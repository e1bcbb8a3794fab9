/*
 * Channel, a byte command type, three int parameters and a stop flag.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_PTZ {
	public int nChannelID;
	public byte nType;
	public int nParam1;
	public int nParam2;
	public int nParam3;
	public boolean bStop;
}
