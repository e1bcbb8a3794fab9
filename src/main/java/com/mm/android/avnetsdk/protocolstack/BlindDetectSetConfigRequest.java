/*
 * Serializes a blind detection configuration into a configManager.setConfig JSON request. Each
 * BlindDetectOption becomes a table object through getTanleObject. The tables, method name,
 * optional channel, empty options, request id and session id are wrapped into mJsonString, then
 * super.Serialize() is called and its mData returned.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindDetectSetConfigRequest extends F6ConfigSetRequest
{
	private BlindDetect blindDetect = null;
	private JSONHelper jsonHelper = new JSONHelper();
	
	public BlindDetectSetConfigRequest(BlindDetect blindDetect)
	{
		super();
		this.blindDetect = blindDetect;
	}

	@Override
	public boolean Deserialize(byte[] data)
	{
		return super.Deserialize(data);
	}

	@Override
	public byte[] Serialize()
	{
		try
		{
			JSONObject params = new JSONObject();
			Object table = null;
			int blindDetectCount = blindDetect.tables.length;
			// Exactly one option is sent as a bare object whatever the channel count. Zero or
			// several options become an array, so an empty tables array sends [].
			if(blindDetectCount == 1)
				table = getTanleObject(blindDetect.tables[0]);
			else
			{
				table = new JSONArray();
				for (int i = 0; i < blindDetectCount; i++)
				{
					JSONObject tableObject = getTanleObject(blindDetect.tables[i]);
					((JSONArray)table).put(tableObject);
				}
			}
			
			
			params.put("table", table);
			params.put("name", mMethodName);
			if(mChannelID != -1)
				params.put("channel", mChannelID);

	        // The session is the first four bytes of m_session read little-endian, so 2A 00 00 00
	        // gives 42. Fewer than four bytes throws outside the catch.
	        ByteBuffer buffer = ByteBuffer.wrap(m_session);
	        buffer.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
	        int session = buffer.getInt(0);

			params.put("options", "");
			JSONObject rJsonObject = new JSONObject();
			rJsonObject.put("params", params);
			rJsonObject.put("method", "configManager.setConfig");
			rJsonObject.put("id", m_nSequenceID);
			rJsonObject.put("session", session);
			
	        mJsonString = rJsonObject.toString();
		} catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		super.Serialize();
		return mData;
	}
	
	private JSONObject getTanleObject(BlindDetectOption table) throws JSONException
	{
		JSONObject tableObject = new JSONObject();
		// Writes the same keys that getTable in BlindDetectGetConfigResponse reads; org.json drops
		// any key whose value is null, such as a null region.
		tableObject.put("Enable", table.enable);
		tableObject.put("Level", table.level);
		tableObject.put("Region", table.region);
		JSONObject jsonEventHandler = new JSONObject();
		EventHandler eventHandler = table.eventHandler;
		jsonHelper.serializeEventHandler(jsonEventHandler, eventHandler);
		tableObject.put("EventHandler", jsonEventHandler);
		return tableObject;
	}

}
