/*
 * Builds a SetParameterValues text request with the enable flag, type, title and one "Receivers:"
 * line per mobile number, behind a 32-byte binary header. The transaction ID is the caller-set
 * m_transactionID.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class SMReceiverSetRequest implements IPDU
{
	/**
	 * Written as-is into the TransactionID line and never generated here, so it is 0 unless the
	 * caller sets it.
	 */
	public int m_transactionID;
	public String[]  m_mobileNumbers = null;
	public int       m_enable        = 0;
	public int       m_type          = 1;
	public String    m_title         = null;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		return false;
	}

	@Override
	public byte[] Serialize()
	{
		byte[] pData = null;
		
		String content = String.format(Locale.US, "TransactionID:%d\r\nMethod:SetParameterValues\r\nParameterName:Dahua.Device.Network.Mobile.EventMessageSending.Cfg\r\nEnable:%d\r\nType:%d\r\nTitle:%s\r\n", m_transactionID, m_enable, m_type, m_title);
		
		StringBuffer sb = new StringBuffer();
		// A null array and an empty array both produce no Receivers lines, and a null title is
		// written as "null".
		if (m_mobileNumbers == null)
			; // do nothing
		else 
		{
			for (String mobileNumber: m_mobileNumbers)
			{
				sb.append("Receivers:").append(mobileNumber).append("\r\n");
			}
		}
		
		content += sb.toString();
		
		Log.d("jhe", content);
		
		try
		{
			pData = content.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// Byte 0 is 0xF4, offset 4 holds the UTF-8 body length, and the body follows from offset
		// 32. For example, a 120-byte body gives a 152-byte frame.
		int bodyLen = pData.length;
		byte[] data = new byte[32 + bodyLen];
		data[0] = (byte) 0xF4;
		ExtByte.DWORD(data, 4, bodyLen);
		System.arraycopy(pData, 0, data, 32, bodyLen);
		return data;
	}
}
