package com.mm.android.avnetsdk.utilty;

public class MD5 {

	/**
	 * 32-digit lower-case hex MD5 of str.
	 */
	public static String get32MD5(String str) {
		return MD5Helper.encode(str);
	}
}
