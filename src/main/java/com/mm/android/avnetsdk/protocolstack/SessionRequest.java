/*
 * Builds the AddObject text request for a passive control connection, with ConnectProtocol 0 and a
 * blank line ending the body, behind a 32-byte header whose byte 0 is 0xF4.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

public class SessionRequest implements IPDU
{
	/**
	 * Taken once at construction, so repeated Serialize calls on one instance reuse the same
	 * transaction ID.
	 */
	public int mSequence = SequenceHelper.getNextID();

	@Override
	public boolean Deserialize(byte[] pData)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		String s = String.format(Locale.US, 
						"TransactionID:%d\r\nMethod:AddObject\r\nParameterName:Dahua.Device.Network.ControlConnection.Passive\r\nConnectProtocol:%d\r\n\r\n", 
						mSequence, 0);
		
		// The length field and the copy both use the character count, which equals the byte count
		// here because the text is all ASCII.
		int len = s.length();
		byte[] command = new byte[len + 32];
		command[0] = (byte) 0xF4;
		System.arraycopy(s.getBytes(), 0, command, 32, s.length());
		ExtByte.DWORD(command, 4, len);
		return command;
	}
}
