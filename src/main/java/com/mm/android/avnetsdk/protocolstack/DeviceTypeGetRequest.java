/*
 * Builds a JSON-RPC packet with command byte 0xF6: a 32-byte header followed by UTF-8 JSON
 * carrying method, id and session. The header holds the body length at offsets 4 and 16, the
 * sequence ID at 8, and the raw first 4 session bytes at 24. A JSON or encoding failure returns
 * null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTypeGetRequest implements IPDU
{
	public int m_nSequenceID;
	public byte[] m_session;
	public String m_Method;
	
	public DeviceTypeGetRequest()
	{
	}
	
	public DeviceTypeGetRequest(int nSequenceID, byte[] session, String method)
	{
		m_nSequenceID = nSequenceID;
		m_session = session;
		m_Method = method;
	}
	
	@Override
	public byte[] Serialize()
	{
		byte[] retBuf = null;
		try
		{			
			ByteBuffer bufferSession = ByteBuffer.wrap(m_session);
			bufferSession.order(ByteOrder.LITTLE_ENDIAN);
			// The little-endian read gives the same session value that is copied as raw bytes at
			// offset 24.
			int nSession = bufferSession.getInt(0);

			JSONObject send = new JSONObject();
			send.put("method", m_Method);
			// With org.json, putting a null value removes the key, so the sent text carries no
			// "params" key.
			send.put("params", null);
			send.put("id", m_nSequenceID);
			send.put("session",nSession);
			String strJsonInfo = send.toString();
			byte[] buf = strJsonInfo.getBytes("utf-8");
			retBuf = new byte[32 + buf.length];
			retBuf[0] = (byte)0XF6;
			ExtByte.DWORD(retBuf, 4, buf.length);
			ExtByte.DWORD(retBuf, 8, m_nSequenceID);
			ExtByte.DWORD(retBuf, 16, buf.length);
			System.arraycopy(m_session, 0, retBuf, 24 , 4);
			System.arraycopy(buf, 0, retBuf, 32, buf.length);
			
			return retBuf;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return retBuf;
	}

	@Override
	public boolean Deserialize(byte[] buf)
	{
		return false;
	}

}
