/*
 * Parses a device reply whose body, after a 32-byte header, is UTF-8 text in CRLF-separated
 * "Name:value" lines. The result, enable flag, type, title and receiver numbers go into the public
 * fields. Lines are read by position, not by name. When the fourth line's result is not "OK",
 * nothing after it is read.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

public class SMReceiverGetResponse implements IPDU
{
	public String[] m_mobileNumbers = null;
	public int      m_enable        = 0;
	public int      m_type          = 1;
	public String   m_title         = null;
	public String   m_result        = null;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		// Frames shorter than the 32-byte header are rejected before the body offset is used.
		if (pData == null || pData.length < 32)
			return false;
		
		String s;
		try
		{
			s = new String(pData, 32, pData.length - 32, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		
		String[] strings = s.split("\r\n");
		if (strings.length < 4)
			return false;
		String result = fieldValue(strings[3]);
		if (result == null)
			return false;
		m_result = result;
		
		// A result other than "OK" still returns true, with only m_result changed and the other
		// fields left as they were.
		if (!m_result.equals("OK"))
			;
		else 
		{
			if (strings.length < 7)
				return false;
			String enable = fieldValue(strings[4]);
			String type   = fieldValue(strings[5]);
			if (enable == null || type == null)
				return false;
			try
			{
				m_enable = Integer.parseInt(enable);
				m_type   = Integer.parseInt(type);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				return false;
			}
			// The limit of 2 lets a title keep its own colons, so "Title:a:b" gives "a:b". A line
			// with no colon gives an empty title.
			String[] splits  = strings[6].split(":", 2);
			m_title  = splits.length > 1 ? splits[1] : "";
			
			if(strings.length > 7) 
			{
				// There is one receiver per line from the eighth line on, so 9 lines give 2
				// numbers. With exactly 7 lines, m_mobileNumbers keeps its previous value.
				m_mobileNumbers = new String[strings.length - 7];
				for (int m=0; m<strings.length - 7; m++)
				{
					String number = fieldValue(strings[7+m]);
					m_mobileNumbers[m] = number != null ? number : "";
				}
			}
		}
		
		return true;
	}

	/**
	 * Splits on every colon and returns the second piece. "Enable:1" gives "1", and a value with
	 * its own colon is cut there. "Receivers:" gives null, because the trailing empty piece is
	 * dropped.
	 */
	private static String fieldValue(String line)
	{
		String[] fields = line.split(":");
		return fields.length > 1 ? fields[1] : null;
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}
}
