/*
 * Builds the request that sets a record plan. Serialize writes a "Record" JSON object into
 * m_buffer from the first RecordOption only, then returns NewConfigSetRequest's framing of it. The
 * channel number comes from the inherited m_nChannel plus 1.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RP_SetRecordPlanRequestF5 extends NewConfigSetRequest {
	private Record mRecord;

	public RP_SetRecordPlanRequestF5(Record record)
	{
		this.mRecord = record;
	}	
	
	@Override
	public byte[] Serialize() {
		JSONObject root = new JSONObject();
		try {
			// Only tables[0] is sent, whatever the table count, and tables must be non-empty.
			RecordOption ro = this.mRecord.tables[0];
			JSONObject jo = new JSONObject();
			jo.put("Chn", m_nChannel + 1);
			jo.put("PreRec", ro.preRecord);
			// Inverse mapping: redundancy true is sent as 0, matching the response parser.
			jo.put("RedundancyEn", ro.redundancy?0:1);
			jo.put("Stream", ro.stream);
			JSONArray jsonTimeSection = new JSONArray(); 
			// Exactly 7 days of 6 sections are written, so stuTimeSect must hold non-null entries
			// for all of them.
			for (int i =0; i < 7 ; ++i)
			{
				JSONArray daySectionArray = new JSONArray();
				for (int j =0; j < 6; ++j)
				{
					TimeSection ts = ro.stuTimeSect[i][j];
					// This counterpart of the parser's serializeRecordTypeToBinary runs before
					// toString forms the section string.
					ts.deserializeRecordTypeToBinary();
					daySectionArray.put(ts.toString());
				}
				jsonTimeSection.put(daySectionArray);
			}
			jo.put("TimeSection", jsonTimeSection);
			root.put("Record", jo);
			m_buffer = root.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return super.Serialize();
	}

}
