/*
 * Builds a generic "configManager.setConfig" request. The JSON params carry the configuration
 * table object, its name and, optionally, a channel, and the body also holds the sequence id and
 * session, all behind a 32-byte binary header. The fields are public and may be set through the
 * constructor or directly, but m_session must hold at least four bytes before Serialize is called.
 * Deserialize reads nothing and returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CM_ConfigSetRequest implements IPDU
{
	public int m_nSequenceID;
	/**
	 * -1 means no channel, and the "channel" key is then left out of params.
	 */
	public int mChannelID = -1;
	public String mMethodName;
	public byte[] m_session;
	public Object mTable;
	
	public CM_ConfigSetRequest() {
	}
	
	public CM_ConfigSetRequest(int channelID, String methodName, Object table, int nSequenceID, byte[] pSession) {
		super();
		this.mChannelID = channelID;
		this.mMethodName = methodName;
		this.mTable = table;
		this.m_nSequenceID = nSequenceID;
		this.m_session = pSession;
	}

	public boolean Deserialize(byte[] pBuf)
	{
		return false;
	}
	
	public byte[] Serialize()
	{
		JSONObject json = new JSONObject();
		try { 
			JSONObject params = new JSONObject();
			// A null mTable leaves "table" out, because org.json's put with a null value removes
			// the key.
			params.put("table", mTable);
			params.put("name", mMethodName);
			if(mChannelID != -1){
				params.put("channel", mChannelID);
			
			}
			 //将byte数组转换成int 
			ByteBuffer byte_buff = ByteBuffer.wrap(m_session);
			byte_buff.order(ByteOrder.LITTLE_ENDIAN); 
			// The first four session bytes are read little-endian as the JSON session number, so
			// {0x10,0,0,0} gives 16.
			int temp = byte_buff.getInt(0); //with index;
			
			json.put("params", params);
			json.put("method", "configManager.setConfig");
			json.put("id", m_nSequenceID);
			json.put("session", temp);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		byte[] buf = null;
		try {
			 buf = json.toString().getBytes("utf-8");
			 int dataLen = buf.length;
			// 申请dvrip头(20字节)+扩展头(12字节)+json包存储空间  
			byte[] buffer = new byte[32 + dataLen];
			// Byte 0 is set to 0xF6. Offsets 4 and 16 hold the JSON length, offset 8 the sequence
			// id and offset 24 the four raw session bytes. The JSON starts at 32, so a 50-byte
			// body gives an 82-byte packet.
			buffer[0] = (byte) 0xF6;
			// 后续数据长度
			ExtByte.DWORD(buffer, 4, dataLen);
			// sequence
			ExtByte.DWORD(buffer, 8, m_nSequenceID);
			// 后续json长度
			ExtByte.DWORD(buffer, 16, dataLen);
			
			 // session
			 System.arraycopy(m_session, 0, buffer, 24, 4);
			 // json
			 System.arraycopy(buf, 0, buffer, 32, dataLen);
			
			buf = buffer;
		} catch (UnsupportedEncodingException e) {
			// 系统不支持utf-8编码方式时抛出异常
			e.printStackTrace();
			// If UTF-8 encoding fails, the request returns null instead of a partly built packet.
			return null;
		}
		return buf;
	}
	
}
