/*
 * Builds a 32-byte header-only config query: command 0xA3, "config" at offset 8, and the config
 * type at byte 16 by default. The if blocks below are independent of each other, and for specific
 * types they overwrite byte 16 or add a parameter and channel at bytes 17, 18, 24 or 25. Every
 * value is cut to its low byte.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

public class ConfigGetRequest implements IPDU
{
	public int m_nConfigType = 0;
	public int m_nParam = 0;
	public int m_ChannelNo = 0;
	
	@Override
	public byte[] Serialize()
	{
		int nLen = 32;
		byte[] buf = new byte[nLen];
		
		try
		{
			byte[] sendBuffer = "config".getBytes("utf-8");
			System.arraycopy(sendBuffer, 0, buf, 8, sendBuffer.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}		
		buf[0] = (byte)0XA3;
		buf[16] = (byte)m_nConfigType;
		
		// Types 243..262 map onto 0x7C with a sub-index of type minus 242. For example, 250 gives
		// byte 16 = 0x7C, byte 24 = 8 and byte 25 = the channel number.
		if((m_nConfigType > 242) && (m_nConfigType < 263))
		{
			buf[16] = (byte)0X7C;
			buf[24] = (byte)(m_nConfigType - 242);
			buf[25] = (byte)(m_ChannelNo);
		}
		    
		if(124 == m_nConfigType)
		{
			buf[16] = (byte)0X7C;
			buf[24] = (byte)(m_nParam);
			buf[25] = (byte)(m_ChannelNo);
		}
		
		if(125 == m_nConfigType)
		{	 	
			buf[16] = (byte)0X7D;
			buf[24] = (byte)(m_nParam);
			buf[25] = (byte)(m_ChannelNo);
		}
			
		if(134 == m_nConfigType)
		{	 	
			buf[24] = (byte)(m_nParam);	
		}

		if((190 == m_nConfigType)
				||(34 == m_nConfigType))
			{	 	
				buf[17] = (byte)(m_nParam);	
			}		

		if(39 == m_nConfigType)
		{	 	
			buf[24] = (byte)(m_nParam);	
		}

		if(30 == m_nConfigType)
		{	 	
			buf[18] = (byte)(m_nParam);	
		}
						
		if((0 == m_nConfigType)
				||(131 == m_nConfigType))
		{
			buf[24] = (byte)(m_nParam);
		}
			
		return buf;
	}
	
	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

}
