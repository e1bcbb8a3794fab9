// Stands in for a struct of the vendor's native NetSDK (com.company.NetSDK): the password rules of
// a device (length, character classes).
package com.company.NetSDK;

public class NET_OUT_PWD_SPECI {
	public int nMaxPwdLen;
	public int nMinPwdLen;
	public int nCombine;
	public byte[] szCharList = new byte[128];
	public byte[] szType = new byte[128];
}
