/*
 * Turns a Record into a "configManager.setConfig" request. Each RecordOption becomes one JSON
 * table entry with a full 7x6 TimeSection grid. params also carries mMethodName and an optional
 * channel. The JSON text goes to the parent through mJsonString, and the parent's Serialize fills
 * mData, which is returned.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSetConfigRequest extends F6ConfigSetRequest {

	private Record record;

	/**
	 * The record is kept by reference and read when Serialize is called. It and its tables must be
	 * non-null by then.
	 */
	public RecordSetConfigRequest(Record record) {
		this.record = record;
	}

	@Override
	public boolean Deserialize(byte[] sin) {
		return super.Deserialize(sin);
	}

	@Override
	public byte[] Serialize() {
		JSONObject jsonObject = null;
		try {
			JSONObject params = new JSONObject();
			Object object;
			int tablesNum = record.tables.length;
			// A single table is sent as a bare object and several as an array, the same two shapes
			// RecordGetConfigResponse accepts.
			if (tablesNum == 1) {
				object = getTableObject(record.tables[0]); // 功能块只有一个通道
			} else {
				object = new JSONArray();
				for (int i = 0; i < tablesNum; i++) {
					// 功能块有通道队列
					((JSONArray) object).put(getTableObject(record.tables[i]));
				}
			}
			params.put("table", object);
			params.put("name", mMethodName);
			// A channel of -1 means the "channel" key is left out.
			if (mChannelID != -1) {
				params.put("channel", mChannelID);
			}
			params.put("options", "");

			// The first four session bytes are read as a little-endian int. Example: {0x02,0,0,0}
			// gives 2.
			ByteBuffer bb = ByteBuffer.wrap(m_session);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			int sessionValue = bb.getInt(0);

			jsonObject = new JSONObject();
			jsonObject.put("params", params);
			jsonObject.put("method", "configManager.setConfig");
			jsonObject.put("id", m_nSequenceID);
			jsonObject.put("session", sessionValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// mJsonString must be set before super.Serialize, because the parent builds mData from it.
		mJsonString = jsonObject.toString();
		super.Serialize();
		return mData;
	}

	private JSONObject getTableObject(RecordOption recordOption) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("PreRecord", recordOption.preRecord);
		obj.put("Redundancy", recordOption.redundancy);
		obj.put("SnapShot", recordOption.snapShot);
		obj.put("Stream", recordOption.stream);

		// Always writes all 7 days x 6 sections, so every stuTimeSect cell up to [6][5] must be
		// non-null.
		int day = 7;
		int time = 6;
		JSONArray timeSection = new JSONArray();
		for (int i = 0; i < day; i++) {
			JSONArray arrayDay = new JSONArray();
			for (int j = 0; j < time; j++) {
				TimeSection timeSect = recordOption.stuTimeSect[i][j];
				timeSect.deserializeRecordType();
				arrayDay.put(timeSect.toString());
			}
			timeSection.put(arrayDay);
		}
		obj.put("TimeSection", timeSection);
		return obj;
	}

}
