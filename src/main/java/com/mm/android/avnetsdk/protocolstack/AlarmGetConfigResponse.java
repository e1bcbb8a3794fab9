/*
 * Parses a device reply to an alarm configuration query into an Alarm object. Deserialize checks
 * the return code in the fixed 32-byte header and decodes the rest as UTF-8 JSON. It turns
 * params.table, either one object or an array of them, into AlarmOption entries through parseJSON,
 * which hands each EventHandler object to a JSONHelper. The result is stored in the shared alarm
 * field and published through value.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmGetConfigResponse extends F6CommonResponse
{

	@Override
	public boolean Deserialize(byte[] data)
	{
		// Byte 12 of the header holds the return code, and any nonzero value stops parsing before
		// the body is touched. Data must hold at least 32 bytes for the copy below.
		nRetCode = data[12];
		bOK = (0 == nRetCode);
		if(!bOK)
		{
			return bOK;
		}
		// The JSON body is everything after the 32-byte header; for example, a 132-byte packet
		// yields a 100-byte body.
		byte[] b = new byte[data.length-32];
		System.arraycopy(data, 32, b, 0, data.length- 32);
		String jsonStr;
		try
		{
			jsonStr = new String(b, "utf-8");
			JSONObject json = new JSONObject(jsonStr);
			bRetResult = json.getBoolean("result");
			if(!bRetResult)
			{
				return bRetResult;
			}
			JSONObject params = json.getJSONObject("params");
			Object obj = params.get("table");
			AlarmOption[] tables = null;
			// A lone object is wrapped in a one-element array, giving the same shape as the array
			// case. If table is neither an object nor an array, tables stays null.
			if (obj instanceof JSONObject)
			{
				tables = new AlarmOption[1];
				AlarmOption table = new AlarmOption();
				parseJSON(table, (JSONObject)obj);
				tables[0] = table;
			}
			else if (obj instanceof JSONArray)
			{
				JSONArray ja = (JSONArray)obj;
				int len = ja.length();
				tables = new AlarmOption[len];
				for (int i = 0; i < len; i++)
				{
					JSONObject rJsonObject = ja.getJSONObject(i);
					AlarmOption table = new AlarmOption();
					parseJSON(table, rJsonObject);
					tables[i] = table;
				}
			}
			// The same Alarm instance is reused on each call, so a later Deserialize replaces the
			// tables seen through an earlier value.
			alarm.tables = tables;
			value = alarm;
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public byte[] Serialize()
	{
		return super.Serialize();
	}
	private Alarm alarm = new Alarm();
	private JSONHelper jsonHelper = new JSONHelper();
	
	private void parseJSON(AlarmOption alarmOption, JSONObject rJsonOptions) throws JSONException
	{
		// Enable and EventHandler are required: getBoolean and getJSONObject throw JSONException
		// when the key is absent, which aborts the whole parse. Name and SensorType fall back to
		// an empty string.
		alarmOption.enable = rJsonOptions.getBoolean("Enable");
		alarmOption.name = rJsonOptions.optString("Name");
		// SenseMethod is assigned only when present; otherwise the option keeps its default.
		if (rJsonOptions.has("SenseMethod"))
			alarmOption.senseMethod = rJsonOptions.getString("SenseMethod");
		alarmOption.sensorType = rJsonOptions.optString("SensorType");
		JSONObject jsonEventHandler = rJsonOptions.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeEventHandler(jsonEventHandler, eventHandler);
		alarmOption.eventHandler = eventHandler;
	}

}
