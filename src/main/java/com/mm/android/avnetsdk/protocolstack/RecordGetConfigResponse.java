/*
 * Parses the reply to a record-configuration get. The status byte at offset 12 goes into the
 * inherited nRetCode and bOK. The JSON body's "result" goes into bRetResult. params.table may be a
 * single object or an array, and each element is turned into a RecordOption by getTable. The
 * options are stored in one Record, which is assigned to the inherited value field only on
 * success.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGetConfigResponse extends F6CommonResponse {
	/**
	 * The same Record instance is reused. Each successful Deserialize replaces its tables.
	 */
	private Record record = new Record();

	@Override
	public boolean Deserialize(byte[] sin) {
		boolean deserialResult = false;
		String jsonString = null;

		nRetCode = sin[12];

		if (sin[12] != 0) {
			bOK = false;
		} else {
			bOK = true;
		}

		if (!bOK) {
			return false;
		}

		// The JSON body begins right after the 32-byte header.
		int len = sin.length - 32;
		byte[] b = new byte[len];
		System.arraycopy(sin, 32, b, 0, len);

		try {
			jsonString = new String(b, "utf-8");
			JSONObject jsonObject = new JSONObject(jsonString);
			bRetResult = jsonObject.getBoolean("result");
			// When "result" is false, the method returns early and value keeps whatever it held
			// before.
			if (!bRetResult) {
				return false;
			}

			JSONObject params = jsonObject.getJSONObject("params");
			Object object = params.get("table");
			RecordOption[] record_options = null;
			
			// A table that is neither an object nor an array leaves record_options null. The
			// Record then gets null tables and the method still returns true.
			if(object instanceof JSONObject) {
				record_options = new RecordOption[1];
				record_options[0] = getTable((JSONObject) object);
			}else if(object instanceof JSONArray) {
				JSONArray array = (JSONArray) object;
				record_options = new RecordOption[array.length()];
				int j = 0;
				for(int i = 0;i < array.length();i++) {
					JSONObject obj = array.getJSONObject(i);
					record_options[j] = getTable(obj);
					j++;
				}
			}
			record.tables = record_options;
			value = record;
			deserialResult = true;
		} catch (JSONException e) {
			e.printStackTrace();
			deserialResult = false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			deserialResult = false;
		}
		return deserialResult;
	}

	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

	/**
	 * Missing PreRecord or Stream defaults to 0. Missing Redundancy or SnapShot defaults to false
	 * through optBoolean.
	 */
	private RecordOption getTable(JSONObject jsonObject) throws JSONException {
		RecordOption recordOption = new RecordOption();
		recordOption.preRecord = jsonObject.optInt("PreRecord", 0);
		recordOption.redundancy = jsonObject.optBoolean("Redundancy");
		recordOption.snapShot = jsonObject.optBoolean("SnapShot");
		recordOption.stream = jsonObject.optInt("Stream", 0);

		JSONArray timeSection = jsonObject.optJSONArray("TimeSection");
		if (timeSection != null) {
			// Only the first seven day rows are read; extra rows are ignored. Row i and position j
			// map directly to stuTimeSect[i][j].
			for (int i = 0; i < timeSection.length() && i <= 6; i++) {
				JSONArray endSection = timeSection.getJSONArray(i);
				for (int j = 0; j < endSection.length(); j++) {
					// Example: "1 08:00:00-17:30:00" gives nEnable 1, begin 8:0:0 and end 17:30:0.
					String section = (String) endSection.get(j);
					String oneSectionString[] = section.split(" ");
					TimeSection timeSection2 = new TimeSection();
					timeSection2.nEnable = Integer.valueOf(oneSectionString[0]);
					String totalTime[] = oneSectionString[1].split("-");
					String beginTime[] = totalTime[0].split(":");
					String endTime[] = totalTime[1].split(":");
					timeSection2.nBeginHour = Integer.valueOf(beginTime[0]);
					timeSection2.nBeginMinute = Integer.valueOf(beginTime[1]);
					timeSection2.nBeginSecond = Integer.valueOf(beginTime[2]);
					// An end hour above 23, such as "24:00:00", is stored as 23:59:59.
					if (Integer.valueOf(endTime[0]) > 23) {
						timeSection2.nEndHour = 23;
						timeSection2.nEndMinute = 59;
						timeSection2.nEndSecond = 59;
					} else {
						timeSection2.nEndHour = Integer.valueOf(endTime[0]);
						timeSection2.nEndMinute = Integer.valueOf(endTime[1]);
						timeSection2.nEndSecond = Integer.valueOf(endTime[2]);
					}
					timeSection2.serializeRecordType();
					recordOption.stuTimeSect[i][j] = timeSection2;
				}
			}
		}
		return recordOption;
	}

}
