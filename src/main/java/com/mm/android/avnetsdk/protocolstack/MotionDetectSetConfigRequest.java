/*
 * Turns a MotionDetect into a configManager.setConfig JSON request, the reverse of the
 * config-query parsing. Each option becomes a table object with Enable, Level, Region and an
 * EventHandler written by JSONHelper. Serialize stores the JSON text in the inherited mJsonString,
 * runs the superclass Serialize and returns the inherited mData.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectSetConfigRequest extends F6ConfigSetRequest{
	private MotionDetect motionDetect;
	private JSONHelper jsonHelper;
	
	public MotionDetectSetConfigRequest(MotionDetect md) {
		this.motionDetect = md;
		jsonHelper = new JSONHelper();
	}
	
	private JSONObject getTableObject(MotionDetectOption md) throws JSONException {
		JSONObject jsonTable = new JSONObject();
		jsonTable.put("Enable", md.enable);
		jsonTable.put("Level", md.level);
		
		JSONArray regionArray = new JSONArray();
		int nLen = md.region.length;
		for (int i = 0; i < nLen; ++i) {
			regionArray.put(md.region[i]);				
		}
		jsonTable.put("Region", regionArray);// 报警区域
		
		JSONObject eventObj = new JSONObject();
		EventHandler eventHandler = md.eventHandler; 
		jsonHelper.serializeEventHandler(eventObj, eventHandler);
		jsonTable.put("EventHandler", eventObj);
		
		return jsonTable;
	}
	
	@Override
	public boolean Deserialize(byte[] data) {
		return super.Deserialize(data);
	}
	
	@Override
	public byte[] Serialize() {
		try {
			JSONObject paramsObj = new JSONObject();
			int nLen = motionDetect.tables.length;
			Object motionObj = null;
			// A single table is sent as a bare object, matching the single-object reply form; zero
			// tables or several go as an array.
			if (1 == nLen) {
				JSONObject motionOb =  getTableObject(motionDetect.tables[0]); 
						
				motionObj = motionOb;
			} else {
				motionObj = new JSONArray();
				for (int i = 0; i < nLen; ++i) {
					((JSONArray)motionObj).put(getTableObject(motionDetect.tables[i]));				
				}
			}
			
			paramsObj.put("table", motionObj);
			paramsObj.put("name", this.mMethodName);
			// A channel ID of -1 leaves out the channel key.
			if (mChannelID != -1) {
				paramsObj.put("channel", mChannelID);
			}
			paramsObj.put("options", "");
			
			// The first four session bytes are read as a little-endian int, e.g. 01 00 00 00 gives
			// 1.
			ByteBuffer buffer = ByteBuffer.wrap(m_session);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			int dvrSessionId = buffer.getInt(0);
				
			//set param to request obj
			JSONObject mainObj = new JSONObject();
			mainObj.put("params", paramsObj);
			mainObj.put("method", "configManager.setConfig");
			mainObj.put("id", m_nSequenceID);
			mainObj.put("session", dvrSessionId);
			mJsonString = mainObj.toString();
		
		} catch (JSONException e) {
			// On a JSON error the method returns null without running the superclass Serialize.
			e.printStackTrace();
			return null;
		}
		super.Serialize();
		return mData;
	}
}
