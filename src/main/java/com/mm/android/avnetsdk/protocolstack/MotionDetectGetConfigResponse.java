/*
 * Parses the JSON reply to a motion-detection config query into a MotionDetect holding one option
 * per table. Deserialize checks the status byte and reads the JSON after the 32-byte header. It
 * hands each table object to getTable, which reads enable, level, region values and an event
 * handler through JSONHelper. The result is stored in the inherited value field.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectGetConfigResponse extends F6CommonResponse {
	private MotionDetect motionDetect;
	private JSONHelper jsonHelper;
	
	public MotionDetectGetConfigResponse() {
		motionDetect = new MotionDetect();
		jsonHelper = new JSONHelper();
	}
	
	/**
	 * Every key is required: a missing Enable, EventHandler, Level or Region throws JSONException,
	 * which Deserialize catches before value is set.
	 */
	private MotionDetectOption getTable(JSONObject table) throws JSONException {
		MotionDetectOption md = new MotionDetectOption();
		md.enable = table.getBoolean("Enable");
		
		JSONObject eventHandlerObj = table.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeEventHandler(eventHandlerObj,eventHandler);
		md.eventHandler = eventHandler;
		
		md.level = table.getInt("Level");
		
		JSONArray shields = new JSONArray();
		shields = table.getJSONArray("Region");
		int nLen = shields.length();
		// Region is copied element by element as longs, keeping its order and length.
		md.region = new long[nLen];
		for (int i = 0; i < nLen; ++i) {
			md.region[i] = shields.getLong(i);
		}
		return md;
	}
	
	@Override
	public boolean Deserialize(byte[] data) {
		// Status byte 12 is kept as the return code; only zero leads on to JSON parsing.
		nRetCode = data[12];
		try {
			bOK = 0 == data[12] ?true:false;
			if (bOK) {
				int nLen = data.length;
				byte[] byJSON = new byte[nLen - 32];
				System.arraycopy(data, 32, byJSON, 0, nLen - 32);
				String strData = new String(byJSON, "utf-8");
	        	JSONObject retObj = new JSONObject(strData);
	        	bRetResult = retObj.getBoolean("result");
	        	if (bRetResult) {
	        		JSONObject params = retObj.getJSONObject("params");	        		
	        		Object val = params.get("table");
	        		MotionDetectOption[] mdArr = null;
	        		// The device may send table as one object or as an array; both become an
	        		// array, with one element for the single object. Any other type leaves tables
	        		// null.
	        		if (val instanceof JSONObject) {
	        			mdArr = new MotionDetectOption[1];	        			
	        			mdArr[0] =  getTable((JSONObject)val);
	        			
	        		} else if (val instanceof JSONArray) {
	        			JSONArray tableArray = (JSONArray) val;
	        			int nArrLen = tableArray.length();
	        			mdArr = new MotionDetectOption[nArrLen];
	        			for (int i = 0; i < nArrLen; ++i) {
	        				mdArr[i] = getTable(tableArray.getJSONObject(i));
	        			}
	        		}
	        		motionDetect.tables = mdArr;
	        		this.value = motionDetect;
	        	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
    	
		return false;
	}
	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}
}
