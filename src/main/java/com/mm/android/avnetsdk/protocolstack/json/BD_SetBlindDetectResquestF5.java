/*
 * Encodes one channel's blind-detection settings as the "BlindDetect" JSON object of a
 * configuration-set request and passes the bytes to the NewConfigSetRequest parent. The option,
 * channel count, alarm-output count and channel id all come from the constructor. Deserialize
 * defers entirely to the parent.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BD_SetBlindDetectResquestF5 extends NewConfigSetRequest {

	private BlindDetectOption mBlindDetectOption;
	private int mAlarmOutSize;
	private int mChannelId;
	private int mChannelSize;

	private JSONHelper mJsonHelper = new JSONHelper();

	public BD_SetBlindDetectResquestF5(BlindDetectOption blindDetectoption, int channelSize, int alarmOutSize,
			int channelId) {
		mBlindDetectOption = blindDetectoption;
		mChannelSize = channelSize;
		mAlarmOutSize = alarmOutSize;
		mChannelId = channelId;
	}

	@Override
	public boolean Deserialize(byte[] pBuf) {
		return super.Deserialize(pBuf);
	}

	@Override
	public byte[] Serialize() {
		JSONObject json = new JSONObject();
		try {
			JSONObject blindDetectJSON = new JSONObject();
			// The channel is sent one-based, so channel id 0 becomes "Chn" 1.
			blindDetectJSON.put("Chn", mChannelId + 1);
			int enableIntValue = mBlindDetectOption.enable ? 1 : 0;
			blindDetectJSON.put("En", enableIntValue);
			blindDetectJSON.put("Level", mBlindDetectOption.level);
			JSONObject eventHandlerJSON = new JSONObject();
			EventHandler eventHandler = mBlindDetectOption.eventHandler;
			// The channel count and alarm-output count are handed to JSONHelper along with the
			// option's handler, which fills eventHandlerJSON.
			mJsonHelper.serializeF5EventHandler(eventHandlerJSON, eventHandler, mChannelSize, mAlarmOutSize);
			blindDetectJSON.put("EventHandler", eventHandlerJSON);
			json.put("BlindDetect", blindDetectJSON);
			// m_buffer is stored before super.Serialize() is called. getBytes() uses the platform
			// default charset. After a JSONException, m_buffer keeps its earlier contents.
			m_buffer = json.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.Serialize();
	}

}
