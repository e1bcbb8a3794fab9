/*
 * Builds a configManager.setConfig JSON-RPC request from a DDNS object, turning each DDNSOption in
 * ddns.tables into one object of the "table" array. It takes mMethodName, mChannelID, m_session
 * and m_nSequenceID from the F6ConfigSetRequest base and stores the text in mJsonString. It then
 * runs super.Serialize() and returns the base's mData. Deserialize defers entirely to the base. A
 * JSONException makes Serialize return null.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDNSSetConfigRequest extends F6ConfigSetRequest {
	private DDNS ddns;
	
	public DDNSSetConfigRequest(DDNS ddns) {
		this.ddns = ddns;
	}
	
	@Override
	public boolean Deserialize(byte[] buf) {
		return super.Deserialize(buf);
	}

	@Override
	public byte[] Serialize() {
		try {
			JSONObject param = new JSONObject();
			JSONArray list = new JSONArray();
			for(DDNSOption option : ddns.tables){
				JSONObject table = new JSONObject();
				table.put("Enable", option.enable);
				table.put("Protocol", option.protocol);
				table.put("Address", option.address);
				table.put("Port", option.port);
				table.put("UserName", option.userName);
				table.put("Password", option.password);
				table.put("HostName", option.hostName);
				table.put("KeepAlive", option.keepAlive);
				// DefaultHostName is added only when the protocol is exactly "Private DDNS" and
				// defaultHostName is non-null.
				if("Private DDNS".equals(option.protocol) && option.defaultHostName != null){
					JSONObject defaultHostName = new JSONObject();
					defaultHostName.put("Enable", option.defaultHostName.enable);
					defaultHostName.put("HostName", option.defaultHostName.hostName);
					table.put("DefaultHostName", defaultHostName);
				}
				list.put(table);
			}
			param.put("table", list);
			param.put("name",  mMethodName);
			// A channel ID of -1 means the "channel" key is left out.
			if ( mChannelID != -1 )
			{
				param.put("channel",  mChannelID);
			}
			param.put("options",  "");
			ByteBuffer bufferSession = ByteBuffer.wrap(m_session);
			bufferSession.order(ByteOrder.LITTLE_ENDIAN);
			// The session number is the first 4 bytes of m_session read little-endian, e.g. 01 00
			// 00 00 gives 1. m_session therefore needs at least 4 bytes.
			int nSession = bufferSession.getInt(0);
			JSONObject send = new JSONObject();
			send.put("params", param);
			send.put("method", "configManager.setConfig");
			send.put("id", m_nSequenceID);
			send.put("session", nSession);
			mJsonString = send.toString();
			super.Serialize();
			return mData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
