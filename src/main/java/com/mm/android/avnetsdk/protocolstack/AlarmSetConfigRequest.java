/*
 * Serializes an alarm configuration into a configManager.setConfig JSON request. Serialize turns
 * each AlarmOption into a table object through getTableObject, then adds the method name, an
 * optional channel and empty options. It reads the session id from m_session and stores the text
 * in mJsonString before calling super.Serialize(), whose mData is returned. The channel count
 * given to the constructor decides whether a single option is sent as a bare object or inside an
 * array.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSetConfigRequest extends F6ConfigSetRequest
{
	private Alarm alarm = null;
	private JSONHelper jsonHelper = new JSONHelper();
	
	public AlarmSetConfigRequest(Alarm alarm, int channelCount)
	{
		super();
		this.alarm = alarm;
		mChannelCount = channelCount;
	}
	
	/**
	 * Field initializers run before the constructor body, so this 0 is replaced by the
	 * constructor's argument.
	 */
	private int mChannelCount = 0;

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
			int alarmCount = alarm.tables.length;
			// One option with more than one channel goes out as a bare object. Every other case
			// becomes an array, including one option on one channel: count 1 with channels 1 gives
			// [ {...} ].
			if(alarmCount == 1 && mChannelCount > 1)
				table  = getTableObject(alarm.tables[0]);
			else
			{
				table = new JSONArray();
				for (int i = 0; i < alarmCount; i++)
				{
					JSONObject tableObject = getTableObject(alarm.tables[i]);
					((JSONArray)table).put(tableObject);
				}
			}
			
			
			params.put("table", table);
			params.put("name", mMethodName);
			// When mChannelID is -1, no channel key is sent.
			if(mChannelID != -1)
				params.put("channel", mChannelID);
            params.put("options", "");

	        // The first four bytes of m_session are read little-endian: bytes 01 00 00 00 give
	        // session 1. m_session needs at least four bytes or getInt throws, and that exception
	        // is not caught here.
	        ByteBuffer buffer = ByteBuffer.wrap(m_session);
	        buffer.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
	        int session = buffer.getInt(0);
			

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
	
	private JSONObject getTableObject(AlarmOption table) throws JSONException
	{
		JSONObject tableObject = new JSONObject();
		tableObject.put("Enable", table.enable);
		tableObject.put("Name", table.name);
		// org.json drops a key whose value is null, so a null senseMethod or name leaves that key
		// out.
		tableObject.put("SenseMethod", table.senseMethod);
		tableObject.put("SensorType", table.sensorType);
		JSONObject jsonEventHandler = new JSONObject();
		EventHandler eventHandler = table.eventHandler;
		jsonHelper.serializeEventHandler(jsonEventHandler, eventHandler);
		tableObject.put("EventHandler", jsonEventHandler);
		return tableObject;
	}

}
