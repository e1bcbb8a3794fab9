/*
 * The result both as an Object value and as a raw byte buffer.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_NewConfig {
	public Object value;
	public byte[] retBuffer;
}
