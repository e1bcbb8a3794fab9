/*
 * Builds a configuration write request by splicing a caller-supplied JSON configuration into a
 * fixed Request prefix. The prefix names the one-based channel and the config section. Serialize
 * drops the first byte of m_buffer so that its members continue the outer object. The 32-byte
 * header carries the body length at offset 4 and m_nSequence at offset 8.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class NewConfigSetRequest implements IPDU {
	public byte[] 	m_buffer;
	public int 		m_nChannel;
	public int 		m_nSequence;
	public String   m_strCfgName;
	public boolean Deserialize(byte[] buf) {
		return true;
	}

	public byte[] Serialize() {
		String buffer_str = ",\"OperateType\":\"SetConfig\"},";
		String header_str = "{\"Request\":{\"Channel\":%d,\"Name\":\"%s\"";
		header_str = String.format(Locale.US, header_str, m_nChannel+1, m_strCfgName);
		String jsstring = header_str + buffer_str;
		// the configuration body follows without its leading '{'
		int json_len = m_buffer.length-1+jsstring.length();
		// Example: a 20-byte m_buffer and a 60-character prefix give a 79-byte body in a 111-byte
		// frame.
		byte[] response = new byte[json_len +32];
		response[0] = (byte) 0xf5;
		ExtByte.DWORD(response, 4, json_len);	
		ExtByte.DWORD(response, 8, m_nSequence);
		System.arraycopy(jsstring.getBytes(), 0, response, 32, jsstring.length());
		System.arraycopy(m_buffer, 1, response, 32+jsstring.length(), m_buffer.length-1);
		return response;
	}
}
