/*
 * Builds a configManager.getConfig request for the "WLan" configuration as a JSON body behind a
 * 32-byte binary header. Only Serialize produces data, and it returns null on a JSON or encoding
 * failure.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class WLAN_GetConfigRequest implements IPDU {

	public int m_nSequenceID;
	public byte[] m_session;
	public String mMethodName = "WLan";

	public WLAN_GetConfigRequest(int sequenceID, byte[] session) {
		m_nSequenceID = sequenceID;
		m_session = session;
	}

	public boolean Deserialize(byte[] data) {
		return false;
	}

	public byte[] Serialize() { // 32字节协议头 + json正文

		JSONObject mObject = new JSONObject();
		try {
			mObject.put("name", mMethodName);

			// m_session needs at least four bytes: they are read here as a little-endian int for
			// the JSON "session" field and copied raw into header bytes 24 to 27.
			ByteBuffer buf = ByteBuffer.wrap(m_session);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			int session = buf.getInt(0);// 按小端读取session

			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("method", "configManager.getConfig");
			mJsonObject.put("params", mObject);
			mJsonObject.put("id", m_nSequenceID);
			mJsonObject.put("session", session);
			byte[] jsonByte = mJsonObject.toString().getBytes("utf-8");

			// Byte 0 is 0xF6, offsets 4 and 16 both hold the body length, offset 8 holds the
			// sequence id, and other unset bytes stay zero; a 50-byte body gives an 82-byte array.
			byte[] header = new byte[32 + jsonByte.length];

			header[0] = (byte) 0xF6;
			ExtByte.DWORD(header, 4, jsonByte.length);
			ExtByte.DWORD(header, 8, m_nSequenceID);
			ExtByte.DWORD(header, 16, jsonByte.length);
			System.arraycopy(m_session, 0, header, 24, 4);
			System.arraycopy(jsonByte, 0, header, 32, jsonByte.length);
			return header;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

}
