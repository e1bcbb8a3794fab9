package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reply 0xB8 to the channel name get (header-only 0xA8, "config" at [8]). [8]=0: 16 names of 32
 * bytes each follow the header (packet of at least 544 bytes); [8]!=0: the body is
 * "name1&&name2&&...". A set (ChannelNameSetRequest, 0xC6) takes the same form.
 */
public class ChannelNameGetResponse implements IPDU
{
	public int 		m_nProVer = 0;
	public String[] m_strChnNames =  null;
	
	@Override
	public byte[] Serialize()
	{
		return null;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		boolean bRet = false;
		ByteBuffer bufferInfoLen = ByteBuffer.wrap(buf);
		bufferInfoLen.order(ByteOrder.LITTLE_ENDIAN);
	    int nInfoLen = bufferInfoLen.getInt(4);
	    
	    if(nInfoLen <= 0)
	    {
	    	return bRet;
	    }
				
		if(buf[8] == (byte)0X00)
		{
			// fixed layout: 16 names of 32 bytes each, following the 32-byte header
			if(buf.length < 32 * 17)
			{
				return bRet;
			}
			m_strChnNames = new String[16];
			
			try
			{
				for(int i = 1; i <= 16; i++)
				{
					m_strChnNames[i - 1] = new String(buf,  0 + i * 32,  32, "utf-8");
				}
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				return bRet;
			}
			
			m_nProVer = 0;
		}
		else
		{
			String strChName = null;
			if(buf.length < 32 || nInfoLen > buf.length - 32)
			{
				return bRet;
			}
			try
			{
				strChName = new String(buf, 32, nInfoLen, "utf-8");
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				return bRet;
			}				
			
			m_strChnNames = strChName.split("&&");
			m_nProVer = 1;
		}
		
		bRet = true;
				
		return bRet;
	}
	
}
