/*
 * Reads a config-set reply: only a zero at byte 8 counts as success and changes nResultCode from 1
 * to 0.
 */
package com.mm.android.avnetsdk.protocolstack;

public class ConfigSetResponse implements IPDU
{
	public int nResultCode = 1;
	
	@Override
	public byte[] Serialize()
	{
		return null;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		boolean bRet = false;
		if(buf[8] == (byte)0X00)
		{
			nResultCode = 0;
			bRet = true;
		}
		return bRet;
	}

}
