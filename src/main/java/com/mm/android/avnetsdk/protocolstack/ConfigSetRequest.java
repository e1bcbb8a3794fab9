/*
 * Builds a config write: a 32-byte header, then mBufLen bytes copied from mBuf, with the length
 * field at offset 4 set to mBufLen. The command byte is 0xC1, or 0xC6 for type 10. The if/else
 * chain fixes byte 16, and the later independent checks add mParam at byte 17, 18 or 24 for
 * specific types.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class ConfigSetRequest implements IPDU
{
	public int mConfigType;
	public int mParam;
	public byte[] mBuf;
	public int mBufLen;
	public int m_ChannelNo = 0;
	public ConfigSetRequest(int nConfigType, int nParam, byte[] buf, int nBufLen)
	{
		mConfigType = nConfigType;
		mParam = nParam;
		mBuf = buf;
		mBufLen = nBufLen;
	}
	
	/**
	 * This constructor leaves mBuf null. mBuf must be assigned before Serialize, because
	 * System.arraycopy throws NullPointerException on a null source even for length 0.
	 */
	public ConfigSetRequest(){}
	@Override
	public byte[] Serialize()
	{
		
		byte[] bufHead = new byte[32+mBufLen];
		bufHead[0] = (byte) 0XC1;
		try
		{
			byte[] sendBuffer = "config".getBytes("utf-8");
			System.arraycopy(sendBuffer, 0, bufHead, 8, sendBuffer.length);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
			
		if(10 == mConfigType)
		{
			// Type 10 leaves byte 16 zero.
			bufHead[0] = (byte) 0XC6;					
		}
		else if((mConfigType > 242) && (mConfigType < 263))
		{
			bufHead[16] = (byte)0X7C;
			bufHead[24] = (byte)(mConfigType - 242);
			// Unlike ConfigGetRequest, this range writes the low byte of mParam at byte 25, not
			// m_ChannelNo.
			bufHead[25] = (byte)(mParam&0x000000ff);		
		}
		else if(124 == mConfigType)
		{
			bufHead[16] = (byte)0X7C;
			bufHead[24] = (byte)(mParam);
			bufHead[25] = (byte)(m_ChannelNo);
		}
		else if(125 == mConfigType)
		{
			bufHead[16] = (byte)0X7D;
			bufHead[24] = (byte)(mParam);
			bufHead[25] = (byte)(m_ChannelNo);	
		}
		else if(134 == mConfigType)
		{
			bufHead[16] = (byte)mConfigType;
			bufHead[24] = (byte)(mParam);
		}
		else
		{
			bufHead[16] = (byte)mConfigType;
		}
		if(190 == mConfigType
		|| 34 == mConfigType)
		{	 	
			bufHead[17] = (byte)(mParam);	
		}		
		if(39 == mConfigType)
		{	 	
			bufHead[24] = (byte)(mParam);	
		}
		
		if(30 == mConfigType)
		{	 	
			bufHead[18] = (byte)(mParam);	
		}					
		if(0 == mConfigType
				||131 == mConfigType)
		{
			bufHead[24] = (byte)(mParam);
		}	
		ExtByte.DWORD(bufHead, 4, mBufLen);
		// mBuf must hold at least mBufLen bytes, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(mBuf, 0, bufHead, 32, mBufLen);
		return bufHead;
	}
	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

}
