/*
 * Treats a reply as successful when its UTF-8 body after the 32-byte header contains
 * "FaultCode:OK", and records the outcome in isOK.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

public class SMReceiverSetResponse implements IPDU
{
	public boolean isOK = false;

	@Override
	public boolean Deserialize(byte[] pData)
	{
		// isOK is never reset to false, so a short frame returns the value from any earlier
		// successful call.
		if (pData == null || pData.length < 32)
			return isOK;
		
		try
		{
			String  s = new String(pData, 32, pData.length - 32, "utf-8");
			if (s.contains("FaultCode:OK"))
				isOK = true;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return isOK;
	}

	@Override
	public byte[] Serialize()
	{
		return null;
	}
}
