/*
 * Names a config and a method for a channel, with a value object or a byte buffer.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfig {
	public String strCfgName;
	public String strMethod;
	public int nChannelID;
	public Object value;
	public byte[] setBuffer;
}
