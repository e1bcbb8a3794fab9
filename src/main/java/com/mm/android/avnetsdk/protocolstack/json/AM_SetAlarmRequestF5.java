/*
 * Encodes one alarm input's settings as the "Alarm" JSON object of a configuration-set request and
 * hands the bytes to the NewConfigSetRequest parent. Only the first entry of the Alarm's tables is
 * sent. The channel and alarm sizes given at construction are passed to JSONHelper when the event
 * handler is written.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AM_SetAlarmRequestF5 extends NewConfigSetRequest {

	private Alarm mAlarm;
	private JSONHelper mJsonHelper = new JSONHelper();
	private int mChannelSize;
	private int mAlarmSize;

	public AM_SetAlarmRequestF5(Alarm objAlarm, int channelSize, int alarmSize) {
		mAlarm = objAlarm;
		mChannelSize = channelSize;
		mAlarmSize = alarmSize;
	}

	@Override
	public byte[] Serialize() {
		JSONObject alarmJsonObj = new JSONObject();
		try {
			// An Alarm whose tables array is empty throws ArrayIndexOutOfBoundsException here,
			// which the JSONException handler does not catch.
			AlarmOption alarmOption = mAlarm.tables[0];
			JSONObject alarmJsonObjI0 = new JSONObject();
			// "Chn" is one-based, so m_nChannel 0 is sent as 1.
			alarmJsonObjI0.put("Chn", m_nChannel + 1);
			alarmJsonObjI0.put("En", alarmOption.enable ? 1 : 0);
			alarmJsonObjI0.put("Name", alarmOption.name);
			alarmJsonObjI0.put("SensorType", alarmOption.sensorType);

			JSONObject eventHandler = new JSONObject();
			EventHandler alarmEventHandler = alarmOption.eventHandler;
			mJsonHelper.serializeF5EventHandler(eventHandler, alarmEventHandler, mChannelSize, mAlarmSize);
			alarmJsonObjI0.put("EventHandler", eventHandler);
			alarmJsonObj.put("Alarm", alarmJsonObjI0);
			// m_buffer is filled before super.Serialize() is called. getBytes() without an
			// argument uses the platform default charset. After a JSONException, m_buffer keeps
			// whatever it held before.
			m_buffer = alarmJsonObj.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.Serialize();
	}

}
