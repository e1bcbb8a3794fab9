/*
 * Builds a talk start or stop request. It is a 32-byte header whose first byte is 0xf4, followed
 * by a text body of CRLF-terminated Key:Value lines closed by an empty line.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class AudioTalkF4Request implements IPDU
{
	public int m_nEncodeType = 0;
	public int mChannel = 0;
	public int mConnectID = 0;
    public int mTransactionID = 0;
    public boolean m_bStart = true;
	@Override
	public boolean Deserialize(byte[] data)
	{
		
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		// State is 1 when m_bStart is true and 0 otherwise.
		String mPayload = String.format(Locale.US, "%s", "TransactionID:" + mTransactionID + "\r\n" + 
				"Method:GetParameterNames\r\n" +
				"ParameterName:Dahua.Device.Network.Talk.General\r\n" + 
				"Channel:" + mChannel + "\r\n" + 
				"EncodeFormat:"+ m_nEncodeType + "\r\n"+
				"State:" + (m_bStart ? 1 : 0) + "\r\n" + 
				"ConnectionID:" + mConnectID + "\r\n" +
				"\r\n");
		// The length is counted in chars, and the copy takes that many bytes from getBytes(). The
		// two match only while every char encodes to one byte, as the digits and ASCII keys here
		// do.
		int nPayloadLength = mPayload.length();
		byte[] packet = new byte[32 + nPayloadLength];
		packet[0] = (byte) 0xf4;
		System.arraycopy(mPayload.getBytes(), 0, packet, 32, mPayload.length());
		
		// The body length is written as a DWORD at offset 4 of the header.
		ExtByte.DWORD(packet, 4, nPayloadLength);
		return packet;
	}
}
