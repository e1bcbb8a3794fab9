package com.mm.android.avnewnetsdk.param;

/**
 * outData is the struct the config is parsed into; the caller allocates it to match the name.
 */
public class AV_OUT_GetNewDevConfig {
	public Object outData;
	public int nErrorCode;
}
