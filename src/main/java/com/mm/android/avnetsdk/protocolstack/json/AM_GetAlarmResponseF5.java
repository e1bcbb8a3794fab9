/*
 * Decodes a device's alarm-input configuration reply into an Alarm that holds one AlarmOption per
 * input. It checks the return code in the header, then parses the JSON after the 32-byte header.
 * The "Alarm" value there may be a single object or an array. Each option gets its enable flag,
 * name, sense method and sensor type, and its event handler is filled through the shared
 * JSONHelper.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import android.util.Log;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM_GetAlarmResponseF5 implements IPDU{

	public int mRetCode = 0;
	public Alarm alarm = null;
	/**
	 * Set to true as soon as the return code is zero, before parsing starts, so it stays true even
	 * when parsing later fails.
	 */
	public boolean bOK = false;
	
	private JSONHelper jsonHelper = new JSONHelper();

	@Override
	public boolean Deserialize(byte[] pBuf) {
		// Header byte 12 carries the return code. A nonzero code leaves alarm null, and
		// Deserialize still returns true.
		mRetCode = pBuf[12];

		if (mRetCode == 0) {
			alarm = new Alarm();
			bOK = true;
			int length = pBuf.length;
			try {
				int headerLen = 32;
				int jsonLen = length - headerLen;
				String jsonStr = new String(pBuf, headerLen, jsonLen, "utf-8");
				JSONObject json = new JSONObject(jsonStr);
				Object obj = json.get("Alarm");
				AlarmOption[] alarmOptions = null;
				// A single object becomes a one-element array, so tables is always an array when
				// "Alarm" is an object or array. Any other type of "Alarm" leaves tables null.
				if (obj instanceof JSONObject) {
					alarmOptions = new AlarmOption[1];
					AlarmOption alarmOption = new AlarmOption();
					parseJSON(alarmOption, (JSONObject)obj);
					alarmOptions[0] = alarmOption;
				} else if (obj instanceof JSONArray) {
					JSONArray array = (JSONArray) obj;
					int arrayLength = array.length();
					alarmOptions = new AlarmOption[arrayLength];
					for (int i = 0; i < arrayLength; i++) {
						JSONObject alarmObject = array.getJSONObject(i);
						AlarmOption alarmOption = new AlarmOption();
						parseJSON(alarmOption, alarmObject);
						alarmOptions[i] = alarmOption;
					}
				}
				Log.d("aa", json.toString());
				alarm.tables = alarmOptions;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void parseJSON(AlarmOption alarmOption, JSONObject jsonObject) throws JSONException {
		// "En", "SensorType" and "EventHandler" are required; if one is missing it throws
		// JSONException, which Deserialize turns into a false result. "Name" defaults to empty,
		// and "SenseMethod" is set only when present. Only an "En" of exactly 1 enables the
		// option.
		alarmOption.enable = jsonObject.getInt("En") == 1;
		alarmOption.name = jsonObject.optString("Name", "");
		if (jsonObject.has("SenseMethod")) {
			alarmOption.senseMethod = jsonObject.getString("SenseMethod");
		}
		alarmOption.sensorType = jsonObject.getString("SensorType");
		JSONObject eventHandJsonObj = jsonObject.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeF5EventHandler(eventHandJsonObj, eventHandler);
		alarmOption.eventHandler = eventHandler;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
