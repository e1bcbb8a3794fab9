/*
 * Builds the channel-name set packet (command byte 0xC6, "config" at offset 8) in one of two
 * layouts chosen by mType. Any mType other than 1 gives a fixed 544-byte packet with length field
 * 512 and up to 16 names in 32-byte slots after the header. mType 1 joins the names with "&&" into
 * a body after the 32-byte header. Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class ChannelNameSetRequest implements IPDU
{
	public int		  mType;
	public String[]   mChannelNames;

	public ChannelNameSetRequest(String[] channelNames,int type)
	{
		mChannelNames = channelNames;
		mType = type;
	}
	
	@Override
	public byte[] Serialize()
	{
		byte[] buf = null;
		if(1 != mType) //old
		{
			buf = new byte[544];
			buf[0] = (byte)0XC6;
			ExtByte.DWORD(buf, 4, 512);
			
			// Slot i starts at 32*(i+1). In a 544-byte buffer the test stops after i = 15 (32*17 =
			// 544), so at most 16 names are written and any further names are dropped.
			for(int i = 0; i < mChannelNames.length && 32*(i+1) < buf.length; i++)
			{
				try
				{
					byte[] methodBuf = "config".getBytes("utf-8");
					System.arraycopy(methodBuf, 0, buf, 8, methodBuf.length);
					
					byte[] chnBuf = mChannelNames[i].getBytes("utf-8");
					// Names longer than 32 UTF-8 bytes are cut to 32. Shorter ones leave the rest
					// of the slot zero.
					System.arraycopy(chnBuf, 0, buf, 32*(i+1), Math.min(chnBuf.length, 32));	
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return null;
				}			
			}
		}
		else //new
		{
			if(mChannelNames == null || mChannelNames.length <= 0)
			{
				// With a null or empty name array this returns null, since buf is still unset.
				return buf;
			}
			
			byte[] chnBuf = null;
			StringBuffer strBuf = new StringBuffer();
			// The separator goes only between names, e.g. {"A","B","C"} becomes "A&&B&&C".
			for(int i = 0; i < mChannelNames.length; i++)
			{
				strBuf.append(mChannelNames[i]);	
				if(i == mChannelNames.length - 1)
					continue;
				strBuf.append("&&");
			}
			
			try
			{
				chnBuf = strBuf.toString().getBytes("utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			if(chnBuf != null)
			{		
				buf = new byte[chnBuf.length + 32];
				buf[0] = (byte)0XC6;
				// The length field counts body bytes only, not the 32-byte header.
				ExtByte.DWORD(buf, 4, chnBuf.length);
			
				try
				{
					byte[] methodBuf = "config".getBytes("utf-8");
					System.arraycopy(methodBuf, 0, buf, 8, methodBuf.length);
				}
				catch (UnsupportedEncodingException e)				
				{
					e.printStackTrace();
					return null;
				}
				System.arraycopy(chnBuf, 0, buf, 32, chnBuf.length);
			}
		}
		return buf;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

}
