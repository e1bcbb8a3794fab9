/*
 * Reads the reply to a storage-not-exist configuration query. Header byte 12 gives the return
 * code. On success, the JSON body after the 32-byte header is parsed into a StorageNotExistOption,
 * which is stored in the inherited value field. parseJSON reads "Enable" and passes the
 * "EventHandler" object to JSONHelper to fill an EventHandler. Serialize defers to
 * F6CommonResponse.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.module.config.StorageNotExistOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * storage not exist配置获取
 */
public class StorageNotExistGetConfigResponse extends F6CommonResponse
{
	/**
	 * 解析数据
	 * @param storageNotExistOption
	 * @param table
	 * @throws JSONException
	 */
	private void parseJSON(StorageNotExistOption storageNotExistOption, JSONObject table) throws JSONException
	{
		// getBoolean and getJSONObject throw JSONException when a key is missing or has the wrong
		// type, and Deserialize turns that into false.
		storageNotExistOption.enable = table.getBoolean("Enable");
		JSONObject jsonEventHandler = table.getJSONObject("EventHandler");
		
		EventHandler eventHandler = new EventHandler();
		JSONHelper jsonHelper = new JSONHelper();
		jsonHelper.deserializeEventHandler(jsonEventHandler, eventHandler);
		
		storageNotExistOption.eventHandler = eventHandler;
	}
	
	
	@Override
	public boolean Deserialize(byte[] pData)
	{
		boolean ret = false;
		
		if (pData == null || pData.length < 32)
			return ret;
		
		// Byte 12 is the return code; only 0 counts as OK. Any other code returns false without
		// reading the body, though nRetCode and bOK are still set.
		nRetCode = pData[12];
		bOK = pData[12] == 0x00;
		
		if (bOK)
		{
			byte[] jsonBytes = new byte[pData.length-32];
			System.arraycopy(pData, 32, jsonBytes, 0, pData.length-32);
			try
			{
				String jsonString = new String(jsonBytes, "utf-8");
				JSONObject jsonObject = new JSONObject(jsonString);
				// A JSON "result" of false stops parsing and returns false, leaving value
				// unchanged.
				bRetResult = jsonObject.getBoolean("result");
				if (!bRetResult)
				{
					return false;
				}
				// The configuration sits at params.table; a missing level throws JSONException.
				JSONObject jsonTable = jsonObject.getJSONObject("params").getJSONObject("table");
				StorageNotExistOption storageNotExistOption = new StorageNotExistOption();
				parseJSON(storageNotExistOption, jsonTable);
				value = storageNotExistOption;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			ret = true;
		}
		
		
		return ret;
	}
	
	
	
	@Override
	public byte[] Serialize()
	{
		return super.Serialize();
	}
}
