/*
 * Names a config for a channel; setBuffer is an Object here, not a byte array.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfigEx {
	public String strCfgName;
	public int nChannelID;
	public Object setBuffer;
}
