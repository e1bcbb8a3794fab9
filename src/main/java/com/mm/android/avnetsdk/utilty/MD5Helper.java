/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 lower-case hex
 * digits. Both checked exceptions are caught, and the method then returns an empty string.
 */
package com.mm.android.avnetsdk.utilty;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {

	/**
	 * MD5 of the UTF-8 bytes of src as 32 lower-case hex digits.
	 */
	public static String encode(String src) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(src.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The high nibble comes first, and the mask removes the sign bits that the shift
				// keeps: byte 0xA5 (-91) shifts to -6, masks to 10 and gives 'a', then 0xA5 & 0x0F
				// gives '5'.
				sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
				sb.append(Character.forDigit(b & 0x0F, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
