/*
 * Builds a text request behind a 32-byte header. The body is CRLF-terminated "Name:value" lines
 * carrying the transaction id m_sequence, the GetParameterValues method and a fixed parameter
 * name. Only header byte 0 and the body length at offset 4 are written, and the other header bytes
 * stay zero. Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class SMReceiverGetRequest implements IPDU {

	/**
	 * Written as the TransactionID. With the default of 0, the first line reads "TransactionID:0".
	 */
	public int m_sequence = 0;
	@Override
	public boolean Deserialize(byte[] sin) {
		
		return false;
	}

	@Override
	public byte[] Serialize() {
		
		// Locale.US keeps %d in ASCII digits whatever the device's default locale is.
		String strCfg = String.format(Locale.US,"TransactionID:%d\r\nMethod:GetParameterValues\r\nParameterName:Dahua.Device.Network.Mobile.EventMessageSending.Cfg\r\n",m_sequence);
		byte[] tmpByte = null;
		try {
			tmpByte = strCfg.getBytes("utf-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The length is the UTF-8 byte count, and the body is copied starting at offset 32.
		int nLeng = tmpByte.length;
		byte[] b = new byte[nLeng+32];
		b[0] = (byte) 0xF4;
		ExtByte.DWORD(b,4,nLeng);
		System.arraycopy(tmpByte, 0, b, 32, nLeng);		
		return b;
	}

}
