/*
 * Output holder pairing returned config objects with an integer error code.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_GetDevConfig {
	public Object[] outData;
	public int nErrorCode;
}
