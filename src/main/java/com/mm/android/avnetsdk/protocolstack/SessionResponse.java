/*
 * Parses the text body of a session reply into mMap, one field-to-value pair per CRLF-separated
 * line.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SessionResponse implements IPDU
{
	public HashMap<String, String> mMap = new HashMap<String, String>();
	
	@Override
	public boolean Deserialize(byte[] pData)
	{
		if (pData == null || pData.length < 32)
			return false;
		
		String s = null;
		try
		{
			// ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes.
			s = new String(pData, 32, pData.length - 32, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		String[] split = s.split("\r\n");
		for (String pair:split)
		{
			// Keeps only the piece between the first and second colon, so "Key:a:b" stores "a".
			// Lines without a colon, such as the final blank line, are skipped. A repeated field
			// keeps its later value, and since mMap is never cleared, a second call merges into
			// the first.
			String[] pairs = pair.split(":");
			if (pairs.length < 2)
				continue;
			String field = pairs[0];
			String value = pairs[1];
			mMap.put(field, value);
		}	
		return true;
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}

}
