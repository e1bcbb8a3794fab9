/*
 * Parses a device reply to a blind detection configuration query into a BlindDetect object.
 * Deserialize checks the return code in the 32-byte header and decodes the body as UTF-8 JSON. It
 * turns params.table, either a single object or an array, into BlindDetectOption entries through
 * getTable, which passes each EventHandler object to a JSONHelper. On success the shared
 * blindDetect field is published through value and true is returned.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindDetectGetConfigResponse extends F6CommonResponse
{

	@Override
	public boolean Deserialize(byte[] data)
	{
		// Byte 12 holds the return code; a nonzero code returns false before the body is read.
		nRetCode = data[12];
		bOK = (0 == nRetCode);
		if(!bOK)
		{
			return bOK;
		}
		// The body is everything after the 32-byte header, so data shorter than 32 bytes cannot be
		// parsed.
		byte[] b = new byte[data.length - 32];
		System.arraycopy(data, 32, b, 0, data.length - 32);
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
			BlindDetectOption[] tables = null;
			// A single object is wrapped in a one-element array; a table that is neither an object
			// nor an array leaves tables null.
			if (obj instanceof JSONObject)
			{
				tables = new BlindDetectOption[1];
				BlindDetectOption table = getTable((JSONObject)obj);
				tables[0] = table;
			}
			else if (obj instanceof JSONArray)
			{
				JSONArray ja = (JSONArray)obj;
				int len = ja.length();
				tables = new BlindDetectOption[len];
				for (int i = 0; i < len; i++)
				{
					JSONObject rJsonObject = ja.getJSONObject(i);
					BlindDetectOption table = getTable(rJsonObject);
					tables[i] = table;
				}
			}
			// The same BlindDetect instance is reused, so each call replaces the tables seen
			// through an earlier value.
			blindDetect.tables = tables;
			value = blindDetect;
			return true;
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// False is returned when the body fails to parse.
		return false;

	}

	@Override
	public byte[] Serialize()
	{
		return super.Serialize();
	}
	private BlindDetect blindDetect = new BlindDetect();
	private JSONHelper jsonHelper = new JSONHelper();
	
	private BlindDetectOption getTable(JSONObject rJsonOptions) throws JSONException
	{
		BlindDetectOption table = new BlindDetectOption();
		// Enable and EventHandler are required and throw JSONException when absent, which fails
		// the whole reply. Level defaults to 0 and Region to an empty string.
		table.enable = rJsonOptions.getBoolean("Enable");
		JSONObject jsonEventHandler = rJsonOptions.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeEventHandler(jsonEventHandler, eventHandler);
		table.eventHandler = eventHandler;
		table.level = rJsonOptions.optInt("Level", 0);
		table.region = rJsonOptions.optString("Region");
		return table;
	}
}
