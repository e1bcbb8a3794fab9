/*
 * Parses a device type reply. Byte 12 is the return code and zero means success. On success, the
 * JSON after the 32-byte header is parsed and params.type is stored in both deviceType and the
 * inherited value. Any nonzero code or parse failure returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTypeGetResponse extends F6CommonResponse
{
	public String deviceType = null;

	@Override
	public byte[] Serialize()
	{
		return super.Serialize();
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		// The byte is sign-extended, so 0xFF is stored as -1.
		nRetCode = buf[12];
		bOK = buf[12] == 0;
		if(bOK)
		{
			// JSON body follows the 32-byte header
			byte[] jsonBuf = new byte[buf.length - 32];
			System.arraycopy(buf, 32, jsonBuf, 0, buf.length - 32);	
			try
			{
				JSONObject json = new JSONObject(new String(jsonBuf,"utf-8"));
				JSONObject resultval = json.getJSONObject("params");
				deviceType = resultval.getString("type");
				value = deviceType;
				return true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}	
		}
		return false;
	}

}
