/*
 * Builds the binary login packet: a 32-byte header, then the user name, two '&' bytes, the
 * password, a zero byte and a text line carrying the random value. Callers set the name, password
 * and random (and optionally the OEM tag and encryption type) before Serialize reads them. The OEM
 * tag decides how the credentials are sent: byte-shifted, DES-encrypted through the native helper,
 * or as plain UTF-8.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class LoginRequest implements IPDU{

	public static final String OEM_SANK = "sank";
	public static final String OEM_SANK_DES_KEY = "OemSANKHDCVI";
	public static final String OEM_WATCHNET = "watchnet";
	
	/**
	 * Serialize writes this value into header byte 27; 1 and 8 are the single bits bit0 and bit3.
	 */
	public static final int ENCRYPT_NONE = 0;
	public static final int ENCRYPT_DES=1;
	public static final int ENCRYPT_DES_AUT = 8;
	
	public String m_strUsername;
	public String m_strPassword;
	public String m_strRandom;
	/**
	 * The default matches neither OEM branch, so the credentials go out as plain UTF-8.
	 */
	public String m_strOEM = "none";
	public int m_encryptType = ENCRYPT_NONE;
	
	@Override
	public boolean Deserialize(byte[] data) {
		return false;
	}

	@Override
	public byte[] Serialize() {
		byte[] usernameArray = null, pwdArray = null;
		
		try {
			usernameArray = m_strUsername.getBytes("utf-8");
			pwdArray = m_strPassword.getBytes("utf-8");			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		int usernameLen = 0;
		int pwdLen = 0;
		if (usernameArray != null) {
			usernameLen = usernameArray.length;
		}
		if (pwdArray != null) {
			pwdLen = pwdArray.length;
		}
		
		// For the watchnet tag, a name of up to 8 bytes gets 3 added to every byte, while a longer
		// name has only its first byte shifted; the password is untouched.
		if(m_strOEM.equals(OEM_WATCHNET)){
			if(usernameLen > 8){
				usernameArray[0] += 3;
			}else{
				for(int i = 0;i < usernameLen;i++){
					usernameArray[i] = (byte) ((char)usernameArray[i] + 3);
				}
			}
		} else if (m_strOEM.equals(OEM_SANK)) {
			// buffers are rounded up to the DES block size, plus one spare byte
			byte[] EnDesUserName = new byte[((usernameArray.length + 7)/8)*8+1];
			byte[] EnDesPsw = new byte[((pwdArray.length + 7)/8)*8+1];
			
			String DesSankName = OEM_SANK_DES_KEY;
			byte[] DesKey = new byte[DesSankName.getBytes().length + 1];
			System.arraycopy(DesSankName.getBytes(), 0, DesKey, 0, DesSankName.getBytes().length);
			
			byte[] ToDesUserName = new byte[usernameArray.length+1];
			System.arraycopy(usernameArray, 0, ToDesUserName, 0, usernameArray.length);
			// On success the padded length replaces the plain one, for example a 5-byte name
			// becomes 8 bytes (a 9-byte buffer minus the spare byte); on failure the plain bytes
			// are kept.
			if (NativeProtocolHelper.desEncrypt(EnDesUserName, ToDesUserName, 0, usernameArray.length, DesKey, DesSankName.getBytes().length)) {
				usernameArray = EnDesUserName;
				usernameLen = EnDesUserName.length - 1;
			}
		
			byte[] ToDesPsw = new byte[pwdArray.length+1];
			System.arraycopy(pwdArray, 0, ToDesPsw, 0, pwdArray.length);
			if (NativeProtocolHelper.desEncrypt(EnDesPsw, ToDesPsw, 0, pwdArray.length, DesKey, DesSankName.getBytes().length)) {
				pwdArray = EnDesPsw;
				pwdLen = EnDesPsw.length - 1;
			}
		}
		
		byte[] Random = null;
		String strRandomTmp = String.format(Locale.US, "Random:%s\r\n\r\n",m_strRandom);
		
		try {
			Random = strRandomTmp.getBytes("utf-8");			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Example: a name and password of 5 bytes each and random "abc" give 5+5+2+14+1 = 27,
		// since "Random:abc\r\n\r\n" is 14 bytes; with the 32-byte header the array is 59 bytes. A
		// null random is formatted as the text null.
		int Dwpacketlen = usernameLen + pwdLen + 2 + Random.length + 1;
		byte[] data = new byte[Dwpacketlen+32];
		
		data[0] = (byte)0xa0;
		data[1] = 1;
		data[3] = 0x60;
		ExtByte.DWORD(data, 4, Dwpacketlen);
		data[24] = 4;
		data[25] = 1;
		data[26] = 3;
		data[27] = 0;
		data[27] = (byte)m_encryptType;			//bit0  基本加密算法   bit3  摘要加密算法
		
		data[30] = (byte)0xa1;
		data[31] = (byte)0xaa;
		System.arraycopy(usernameArray, 0, data, 32, usernameLen);
		data[32 + usernameLen] = '&';
		data[32 + usernameLen + 1] = '&';
		System.arraycopy(pwdArray, 0, data, 32 + usernameLen + 2, pwdLen);
		data[32 + usernameLen + 2 + pwdLen] = 0;
		System.arraycopy(Random, 0, data, 32 + usernameLen + 2 + pwdLen+1, Random.length);
		
		// The 8-byte slots at offsets 8 and 16 get copies of the name and password only when both
		// fit in 8 bytes and the tag is not sank; otherwise those slots stay zero.
		if ((m_strOEM.equals(OEM_SANK) || usernameLen > 8 || pwdLen > 8)) {
			
		} else {
			if (usernameArray != null) {
				System.arraycopy(usernameArray, 0, data, 8, usernameLen);
			}
			
			if (pwdArray != null) {
				System.arraycopy(pwdArray, 0, data, 16, pwdLen);
			}
		}
		
		// For sank, the 24 header bytes from offset 8 up to the body are DES-encrypted and written
		// back in place; if the native call fails, the header stays as built.
		if (m_strOEM.equals(OEM_SANK)) {
			byte[] APIEncodeUsrPsw = new byte[24];
			String APIEncodeStr = OEM_SANK_DES_KEY;
			byte[] APIKey = APIEncodeStr.getBytes();
			
			if (NativeProtocolHelper.desEncrypt(APIEncodeUsrPsw, data, 8, APIEncodeUsrPsw.length, APIKey, APIEncodeStr.getBytes().length)) {
				System.arraycopy(APIEncodeUsrPsw, 0, data, 8, APIEncodeUsrPsw.length);
			}
		}
		
		return data;
	}

	public void setUsername(String m_strUsername) {
		this.m_strUsername = m_strUsername;
	}

	public void setPassword(String password) {
		this.m_strPassword = password;
	}

	public void setRandom(String strRandom) {
		this.m_strRandom = strRandom;
	}

}
