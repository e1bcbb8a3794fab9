/*
 * Reads the device ID as text after the 32-byte header, stopping at the first zero byte when there
 * is one. getDeviceID returns null until Deserialize has run.
 */
package com.mm.android.avnetsdk.protocolstack;

public class SI_DeviceIDResponse implements IPDU
{
	private String m_strDeviceID;
	
	@Override
	public boolean Deserialize(byte[] sin) 
	{
		//移除Header
		int len = sin.length - 32;
		
		int i;
		for (i = 0; i < len; i++)
		{
			if (sin[32 + i] == 0)
			{
				break;
			}
		}
		
		if (i < len)
		{
			len = i;
		}
		
		// This String constructor decodes with the platform default charset. Example: body bytes
		// "AB\0xx" give "AB".
		m_strDeviceID = new String(sin,32, len);
		return true;
	}

	@Override
	public byte[] Serialize() 
	{
		return null;
	}

	public String getDeviceID()
	{
		return m_strDeviceID;
	}
}
