/*
 * Builds the binary request that asks a device for its alarm capabilities. The JSON body names the
 * "alarm.getAlarmCaps" method and carries the sequence id and session, and it sits behind a
 * 32-byte header. The caller sets the sequence id and session bytes, normally through the
 * constructor, before calling Serialize; Deserialize reads nothing and returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class AM_GetAlarmCapsRequest implements IPDU {

	public int m_nSequenceID;
	public byte[] m_session;
	
	public AM_GetAlarmCapsRequest() {
	}
	
	public AM_GetAlarmCapsRequest(int nSequenceID, byte[] pSession) {
		m_nSequenceID = nSequenceID;
		m_session = pSession;
	}
	
	@Override
	public boolean Deserialize(byte[] pBuf) {
		return false;
	}

	@Override
	public byte[] Serialize() {
		JSONObject json = new JSONObject();
		try {
			// 将byte数组转换成int
			ByteBuffer byte_buff = ByteBuffer.wrap(m_session);
			byte_buff.order(ByteOrder.LITTLE_ENDIAN);
			int temp = byte_buff.getInt(0);
			
			json.put("method", "alarm.getAlarmCaps");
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
			// Byte 0 is set to 0xF6; the other header bytes not written below stay zero.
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
			
			// The header is filled in this order: offsets 4 and 16 hold the JSON length, offset 8
			// holds the sequence id, offset 24 holds the four raw session bytes, and the JSON
			// starts at offset 32.
			buf = buffer;
		} catch (UnsupportedEncodingException e) {
			// 系统不支持utf-8编码方式时抛出异常
			e.printStackTrace();
			return null;
		}
		return buf;
	}

}
