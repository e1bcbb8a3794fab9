/*
 * An E_ConfigType with type, sub-type and extra ints, plus a value and a byte buffer.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Config {
	public E_ConfigType type;
	public Object value;
	public int nNormalCfgType;
	public int nNormalCfgSubType;
	public int nExpandData;
	public byte[] setBuffer;
}
