/*
 * Builds a seek request for playback download. Versions below 6 pack the channel, time offset and
 * byte offset into a 32-byte binary packet with command 0xCA. Newer versions send one offset as
 * 0xF4 text lines, with the channel 1-based in both forms.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class DownloadFileSeekRequest implements IPDU
{
	public int					m_nProtocolVersion = 0;
	public int					m_nOffsetTime = 0;
	public int					m_nOffsetByte = 0;
	public int					m_nChannelID = 0;
	public int					m_nConnectID = 0;

	@Override
	public byte[] Serialize()
	{
		byte[] buf = null;
		if(m_nProtocolVersion < 6)
		{
			buf = new byte[32];
			buf[0] = (byte)0XCA;
			buf[8] = (byte)(m_nChannelID + 1);
			// The time offset starts at offset 9, directly after the channel byte, and the byte
			// offset sits at 16.
			ExtByte.DWORD(buf, 9, m_nOffsetTime);
			ExtByte.DWORD(buf, 16, m_nOffsetByte);
		}
		else
		{
			// A byte offset of -1 selects a seek by time. For example, byte offset -1 with time 30
			// gives OffsetType 1 and Length 30, while byte offset 4096 gives OffsetType 0 and
			// Length 4096.
			int nOffsetType = (m_nOffsetByte != -1) ? 0 : 1;
			int nLength = 0;
			
			if(nOffsetType == 0)
			{
				nLength = m_nOffsetByte;
			}
			else
			{
				nLength = m_nOffsetTime;
			}
					
			String strParam = String.format(Locale.US,"TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:"
					+ "Dahua.Device.Network.PlayBack.Offset\r\nchannel:%d\r\nConnectionID:%d\r\nOffsetType:%d\r\nLength:%d\r\n\r\n", 
					m_nChannelID +1, m_nConnectID, nOffsetType, nLength);
					
			buf = new byte[strParam.length() + 32];
			buf[0] = (byte)0XF4;
			System.arraycopy(strParam.getBytes(), 0, buf, 32, strParam.length());
			ExtByte.DWORD(buf, 4, strParam.length());				
		}
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

}
