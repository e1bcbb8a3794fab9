package com.mm.android.avnetsdk.utilty;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of strings; the cipher text is carried as upper-case hex.
 */
public class DESUtil {
	private SecretKey mKey;

	public void setKey(String key) {
		try {
			byte[] keyBytes = new byte[8];
			byte[] src = key.getBytes("utf-8");
			System.arraycopy(src, 0, keyBytes, 0, Math.min(8, src.length));
			mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no key or the cipher fails.
	 */
	public String encrypt(String src) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			byte[] out = cipher.doFinal(src.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the hex text encrypt gives; returns null when it cannot be decrypted.
	 */
	public String decrypt(String src) {
		try {
			byte[] in = new byte[src.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			return new String(cipher.doFinal(in), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
