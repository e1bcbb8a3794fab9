/*
 * Encodes a record-search command as a 32-byte binary header, followed by a 7-byte end time when
 * searching by time. setParam must run before Serialize, which reads the start time always and the
 * end time only for a time search.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class SearchRecordRequest implements IPDU
{
	private AV_Time m_startTime;
	private AV_Time m_endTime;
	private int     m_nChannelID;
	private int     m_nRecordType;
	private int     m_nSubType     = 0;
	private int     m_continueFind = 0;
	private boolean m_bSearchByTime;
	private boolean m_newRecordProtocol;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		// The 7 extra bytes hold the end time: a two-byte year, then one byte each for month, day,
		// hour, minute and second.
		int numSearchByTime = m_bSearchByTime ? 7 : 0;
		byte[] command = new byte[32 + numSearchByTime];
		command[0] = (byte) 0xA5;
		// Channels below 255 go into byte 8 as channel plus one (channel 0 gives 1). 0xFFFF puts
		// 0xFF in bytes 2 and 8. Other values from 255 up store channel plus one split into a high
		// byte at 2 and a low byte at 8, so 300 becomes 301, stored as 1 and 45.
		if (m_nChannelID >= 255)
		{
			if(m_nChannelID == 0xFFFF)
			{
				command[2] = (byte) 0xFF;
				command[8] = (byte) 0xFF;
			}
			else 
			{
				// 通道数大于 255 的保存方式
				int nChannelTemp = m_nChannelID + 1;
				byte nChannelHigh = (byte)(nChannelTemp / 256);
				byte nChannelLow = (byte)(nChannelTemp % 256);
				command[2] = nChannelHigh;
				command[8] = nChannelLow;
			}
			
		}else
		{
			if (m_nChannelID == 255)
			{
				command[8] = (byte)0xff;
			}else
			{
				command[8] = (byte) (m_nChannelID + 1);
			}
		}
		// The start-time year is written with ExtByte.SHORT at offset 9. Month through second
		// follow as single bytes at offsets 11 to 15, so each must fit in a byte.
		ExtByte.SHORT(command, 9,  m_startTime.nYear);
		command[11] = (byte) m_startTime.nMonth;
		command[12] = (byte) m_startTime.nDay;
		command[13] = (byte) m_startTime.nHour;
		command[14] = (byte) m_startTime.nMinute;
		command[15] = (byte) m_startTime.nSecond;
		command[16] = (byte) m_nRecordType;
		command[17] = (byte) m_nSubType;
		command[19] = (byte) m_continueFind;
		// Record type 9 rewrites the type byte 16 to 0 under the new protocol or 6 otherwise, and
		// in both cases sets byte 25 to 0x10.
		if (m_nRecordType == 0x09)
		{
			if (m_newRecordProtocol)// 兼容新协议的打标签录像数据结构体，不能轻易改动这块
			{
				command[16] = (byte) 0x00;
				command[25] = (byte) 0x10;
			} else
			{
				command[16] = (byte) 0x06;
				command[25] = (byte) 0x10;
			}
		}
		// A time search writes the extension length 7 at offset 4 and appends the end time at
		// offset 32. It also forces byte 16 to 6, overriding any record type written above.
		if (m_bSearchByTime)
		{
			ExtByte.DWORD(command, 4, command.length - 32);
			ExtByte.SHORT(command, 32, m_endTime.nYear);
			command[34] = (byte) m_endTime.nMonth;
			command[35] = (byte) m_endTime.nDay;
			command[36] = (byte) m_endTime.nHour;
			command[37] = (byte) m_endTime.nMinute;
			command[38] = (byte) m_endTime.nSecond;
			command[16] = (byte) 0x06;
		}
		return command;
	}

	/**
	 * Stores every search parameter as given, with no checks; Serialize relies on these values.
	 */
	public void setParam(AV_Time startTime, AV_Time endTime, int channel, int recordType, int subType,
			int continueFind, boolean bSearchByTime, boolean newRecordProtocol)
	{
		this.m_startTime = startTime;
		this.m_endTime = endTime;
		this.m_nChannelID = channel;
		this.m_nRecordType = recordType;
		this.m_nSubType = subType;
		this.m_continueFind = continueFind;
		this.m_bSearchByTime = bSearchByTime;
		this.m_newRecordProtocol = newRecordProtocol;
	}
}
