/*
 * Sends a flash-light configuration with configManager.setConfig. Serialize builds the JSON from
 * the given FlashLight and hands it to the parent through mJsonString; the parent's Serialize adds
 * the 32-byte header and fills mData. The constructor takes only the FlashLight, so callers set
 * the inherited mMethodName, mChannelID, m_nSequenceID and m_session.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashLightSetConfigRequest extends F6ConfigSetRequest{
	private FlashLight flashLight;
	
	public FlashLightSetConfigRequest(FlashLight flashLight) {
		this.flashLight = flashLight;
	}
	public boolean Deserialize(byte[] pData) {
		return super.Deserialize(pData);
	}
	
	public byte[] Serialize() {
		JSONObject sendJosnObj;
		try {
			JSONObject json = new JSONObject();
			JSONObject jsonTable = new JSONObject();
			jsonTable.put("Brightness", this.flashLight.brightness);
			jsonTable.put("Enable", this.flashLight.enable);
			
			JSONArray jb = new JSONArray();
			// Always writes a 7 by 6 grid, so stuTimeSect needs at least those dimensions with no
			// null entry; each TimeSection's toString supplies the string the device receives.
			for(int i = 0; i < 7; i ++) {
				JSONArray jb1 = new JSONArray();
				for(int n = 0; n < 6; n ++) {
					jb1.put(this.flashLight.stuTimeSect[i][n].toString());
				}
				jb.put(jb1);
			}
		   jsonTable.put("TimeSection", jb);
			
			json.put("table", jsonTable);
			json.put("name", mMethodName);
			if (mChannelID != -1) {
				json.put("channel", mChannelID);
			}
			json.put("options", "");

			ByteBuffer bb = ByteBuffer.wrap(m_session);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			int session = bb.getInt(0);
			
			sendJosnObj = new JSONObject();
			sendJosnObj.put("params", json);
			sendJosnObj.put("method", "configManager.setConfig");
			sendJosnObj.put("id", m_nSequenceID);
			sendJosnObj.put("session", session);

		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		mJsonString = sendJosnObj.toString();
		super.Serialize();
		return mData;
	}
}
