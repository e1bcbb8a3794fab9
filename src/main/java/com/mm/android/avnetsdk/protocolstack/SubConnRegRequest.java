/*
 * Builds the request that registers a sub-connection against an existing session.
 * m_nProtocolVersion chooses between a binary and a text form. m_sessionID must hold at least four
 * bytes before Serialize, because both forms read its first four bytes.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class SubConnRegRequest implements IPDU
{
	public int m_nProtocolVersion = 5;
	public byte[] m_sessionID = null;
	public int m_nConnectID = 0;
	public int m_nChannelCount = 0;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		// Version 6 and above use the text form; lower versions, including the default 5, use the
		// fixed 32-byte binary form.
		if (m_nProtocolVersion >= 6)
			return SerializeForVersion6();
		else 
			return SerializeForVersion5();
	}
	
	private byte[] SerializeForVersion5()
	{
		byte[] request = new byte[32];
		request[0] = (byte)0xF1;
		// The first four session ID bytes are copied unchanged to offset 8.
		System.arraycopy(m_sessionID, 0, request, 8, 4);
		// Byte 12 is 2 when the connect ID equals the channel count and 1 otherwise. Byte 13 is
		// the connect ID plus one, so 0 gives 1.
		if (m_nConnectID == m_nChannelCount)
			request[12] = 0x02;
		else
			request[12] = 0x01;
		request[13] = (byte) (m_nConnectID + 1);
		return request;
	}
	
	private byte[] SerializeForVersion6()
	{
		ByteBuffer buffer = ByteBuffer.wrap(m_sessionID);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The first four session ID bytes are read as a little-endian int and written as decimal
		// text, so bytes 01 00 00 00 give 1.
		int session_id = buffer.getInt(0);
		
		String content = String.format(Locale.US, "TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:Dahua.Device.Network.ControlConnection.AckSubChannel\r\nSessionID:%d\r\nConnectionID:%d\r\n\r\n",
				session_id, m_nConnectID);
		byte[]	bodyBytes = content.getBytes();
		int length = bodyBytes.length;
		byte[] request = new byte[32 + length];
		request[0] = (byte)0xF4;
		ExtByte.DWORD(request, 4, length);
		System.arraycopy(bodyBytes, 0, request, 32, bodyBytes.length);
		return request;
	}
}
