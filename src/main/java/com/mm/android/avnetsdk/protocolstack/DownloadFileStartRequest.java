/*
 * Builds a start-download request for the recorded file in m_recordInfo, which must be set before
 * Serialize. Versions below 6 write a 32-byte binary packet with command 0xC2, holding the start
 * time field by field, drive, start cluster, type flag, hint, frame cut rate and by-time flag. In
 * that packet the end time is packed into 4 bytes at offset 28 by NativeProtocolHelper. Newer
 * versions send the same record data as 0xF4 text lines with the channel 1-based.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.util.Locale;

public class DownloadFileStartRequest implements IPDU
{
	public int					m_nChannelID = 0;
	public byte					m_byteCutFrameRate = 0;
	public int					m_nDownloadByTime = 0;
	public RecordFileInfo		m_recordInfo = null;
	public int mProtocalVer = 0;
	public int mConnectId = 0;

	@Override
	public byte[] Serialize()
	{		
		byte[] buf = null;
		if(mProtocalVer < 6)
		{
			buf = new byte[32];
			buf[0] = (byte)0XC2;
			buf[8] = (byte)(m_nChannelID + 1);
			// The year is a 2-byte value at offset 9, then month through second take one byte each
			// at 11..15.
			ExtByte.SHORT(buf, 9, m_recordInfo.startTime.nYear);
			buf[11] = (byte)m_recordInfo.startTime.nMonth;
			buf[12] = (byte)m_recordInfo.startTime.nDay;
			buf[13] = (byte)m_recordInfo.startTime.nHour;
			buf[14] = (byte)m_recordInfo.startTime.nMinute;
			buf[15] = (byte)m_recordInfo.startTime.nSecond;
			buf[16] = m_recordInfo.nDriveNo;
			ExtByte.DWORD(buf, 17, m_recordInfo.nStartCluster);
			// The binary form reduces the record type to a flag: 1 only for type 4, otherwise 0.
			// The text form sends RecType unchanged.
			buf[21] = (byte) ((m_recordInfo.RecType == 4) ? 1 : 0);
			buf[22] = m_recordInfo.HInt;
			// The frame cut rate appears only in the binary form.
			buf[24] = m_byteCutFrameRate;
			// The low byte of the by-time flag goes at 27. The text form sends the same value as
			// IsTime.
			buf[27] = (byte)m_nDownloadByTime;
			
			byte[] bufTime = new byte[4];
			NativeProtocolHelper.getDHTIMEBuffer(bufTime, m_recordInfo.endTime.nYear, m_recordInfo.endTime.nMonth, m_recordInfo.endTime.nDay, 
					m_recordInfo.endTime.nHour, m_recordInfo.endTime.nMinute, m_recordInfo.endTime.nSecond);
			System.arraycopy(bufTime, 0, buf, 28, 4);
		}
		else
		{
			String strParam = String.format(Locale.US,"TransactionID:0\r\nMethod:GetParameterNames\r\nParameterName:"
					+ "Dahua.Device.Network.PlayBack.download\r\nchannel:%d\r\nConnectionID:%d\r\nStartTime:"
					+ "%d&%d&%d&%d&%d&%d\r\nEndTime:%d&%d&%d&%d&%d&%d\r\nDriveNo:%d\r\nClusterNo:%d\r\nHint:%d\r\nType:%d\r\n"
					+ "IsTime:%d\r\n\r\n", 
			m_nChannelID + 1, mConnectId, m_recordInfo.startTime.nYear, m_recordInfo.startTime.nMonth, m_recordInfo.startTime.nDay, 
			m_recordInfo.startTime.nHour, m_recordInfo.startTime.nMinute, m_recordInfo.startTime.nSecond, m_recordInfo.endTime.nYear, 
			m_recordInfo.endTime.nMonth, m_recordInfo.endTime.nDay, m_recordInfo.endTime.nHour,m_recordInfo.endTime.nMinute, 
			m_recordInfo.endTime.nSecond,	m_recordInfo.nDriveNo, m_recordInfo.nStartCluster, m_recordInfo.HInt,  
			m_recordInfo.RecType, m_nDownloadByTime);
			
					
			// All values are formatted as ASCII with Locale.US, so the char length used for the
			// buffer and the length field equals the byte count.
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
