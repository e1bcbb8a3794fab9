/*
 * Parses a motion-detect configuration response. Byte 12 holds the return code, and when it is 0
 * the bytes from offset 32 are decoded as UTF-8 JSON. Its "MotionDetect" member, either one object
 * or an array, becomes MotionDetectOption entries through getTable, and these are stored in
 * mMotionDetect.tables. Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MD_GetMotionDetectResponseF5 implements IPDU {

	/**
	 * Read from a signed byte, so raw values of 0x80 and above become negative.
	 */
	public int mRetCode = 0;
	public MotionDetect mMotionDetect = new MotionDetect();
	private JSONHelper mJsonHelper = new JSONHelper();
	/**
	 * Region masks are sent as binary digits with bit 0 first, and reversing the string turns them
	 * into the usual most-significant-first order.
	 */
	private String c2b(String pStr)
	{
		return new StringBuffer(pStr).reverse().toString(); // 把字符串转换为字符串缓冲区StringBuffer对象直接用reverse方法
	}
	private MotionDetectOption getTable(JSONObject md) throws JSONException
	{
		MotionDetectOption mdOption = new MotionDetectOption();
		// Missing keys default to disabled, Level 1, Row 18 and Col 22.
		mdOption.enable = md.optInt("En", 0)==1;
		mdOption.level = md.optInt("Level", 1);
		mdOption.row = md.optInt("Row", 18);
		mdOption.col = md.optInt("Col", 22);
		
		JSONArray region = md.optJSONArray("Region");
		int regionSize = region.length();
		mdOption.region = new long[regionSize];
		for (int j =0; j < regionSize; j++)
		{
			JSONObject regionItem = region.getJSONObject(j);
			String binStr = regionItem.getString("En");
			// Example: "1100" is reversed to "0011" and parsed as 3. More than 63 digits, or any
			// character other than 0 or 1, makes Long.valueOf throw NumberFormatException.
			long mdRegion = Long.valueOf(c2b(binStr), 2);
			mdOption.region[j] = mdRegion;
		}
		
		// A missing "EventHandler" throws JSONException. JSONHelper fills the new EventHandler
		// from it.
		JSONObject eventHandler = md.getJSONObject("EventHandler");
		EventHandler eh = new EventHandler();
		mJsonHelper.deserializeF5EventHandler(eventHandler, eh);
		mdOption.eventHandler = eh;
		return mdOption;
	}
	
	@Override
	public boolean Deserialize(byte[] bytBuffer) {
		this.mRetCode = bytBuffer[12];
		if (this.mRetCode ==0)
		{
			byte[] jsonRawData = new byte[bytBuffer.length - 32];
			System.arraycopy(bytBuffer, 32, jsonRawData, 0, bytBuffer.length - 32);
			
			try {
				String jsonStr = new String(jsonRawData, "utf-8");
				JSONObject jsonResponseRoot = new JSONObject(jsonStr);
				Object MotionDetect = jsonResponseRoot.get("MotionDetect");
				MotionDetectOption[] tables = null;			
				// If "MotionDetect" is neither an array nor an object, tables becomes null.
				if (MotionDetect instanceof JSONArray)
				{
					int count = ((JSONArray)MotionDetect).length();
					tables = new MotionDetectOption[count];
					for (int i =0; i < count; ++i)
					{
						JSONObject md = ((JSONArray)MotionDetect).getJSONObject(i);
						MotionDetectOption mdOption = getTable(md);
						tables[i] = mdOption;
					}
				}
				else if (MotionDetect instanceof JSONObject)
				{
					MotionDetectOption[] table = new MotionDetectOption[1];
					table[0] = getTable(((JSONObject)MotionDetect));
					tables = table;
				}
				
				this.mMotionDetect.tables = tables;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
		}
	
		// This is the only return, so the result is false even on success. Callers must read
		// mRetCode and mMotionDetect instead.
		return false;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
