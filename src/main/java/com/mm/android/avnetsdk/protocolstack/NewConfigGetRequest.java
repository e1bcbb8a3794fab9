/*
 * Builds a configuration read request: a JSON GetConfig command naming a channel and a config
 * section. It follows a 32-byte header that holds the body length at offset 4 and the sequence
 * number at offset 8. Fields come from the three-argument constructor or are assigned directly
 * before Serialize.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class NewConfigGetRequest implements IPDU{
	public int m_nChannel;
	public int m_nSequence;
	public String m_cfgName;
	public NewConfigGetRequest(){
		
	}
	public NewConfigGetRequest(int nchannel, int nsequence, String cfgName){
		m_nChannel = nchannel;
		m_nSequence = nsequence;
		m_cfgName = cfgName;
	}
	public boolean Deserialize(byte[] buf) {
		return false;
	}

	public byte[] Serialize() {
		String szCommand = "{\"Request\":{\"Channel\":%d,\"Name\":\"%s\",\"OperateType\":\"GetConfig\"}}";
		// The channel is sent one-based, so m_nChannel 0 becomes Channel 1. Locale.US keeps %d in
		// ASCII digits.
		szCommand = String.format(Locale.US, szCommand, m_nChannel+1, m_cfgName);
		
		
		int nhead_len = szCommand.length();

        // The buffer is the body length plus 32; for example, a 70-character command gives 102
        // bytes with the command at offset 32.
        byte[] buffer = new byte[nhead_len + 32];
        buffer[0] = (byte) 0xf5; // ID
        ExtByte.DWORD(buffer, 4, nhead_len);
        ExtByte.DWORD(buffer, 8, m_nSequence);

        System.arraycopy(szCommand.getBytes(), 0, buffer, 32, szCommand.length());
		return buffer;
	}

}
