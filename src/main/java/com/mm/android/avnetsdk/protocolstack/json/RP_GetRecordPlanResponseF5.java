/*
 * Parses a record-plan response. Byte 12 holds the return code, and when it is 0 the bytes from
 * offset 32 are decoded as UTF-8 JSON. "Record" is either one object or an array of per-channel
 * objects, each filled into a RecordOption by parseJSON and stored in record.tables. Each time
 * section is a string of an enable flag and a start-end time range.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import android.util.Log;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RP_GetRecordPlanResponseF5  implements IPDU {
	
	public Record record ;
	public int mRetCode= 0;
	public boolean bOK = false;
	/**
	 * Every key is read with a throwing getter, so a missing key ends the parse. redundancy is
	 * true only when RedundancyEn is 0, the inverse of the value the set request writes.
	 */
	private void parseJSON(RecordOption ro, JSONObject jsonRecord)throws JSONException {
		
		ro.preRecord =jsonRecord.getInt("PreRec");
		int redundancyEn = jsonRecord.getInt("RedundancyEn");
		ro.redundancy = redundancyEn == 0;
		ro.stream = jsonRecord.getInt("Stream");
		JSONArray jsonTimeSection =jsonRecord.getJSONArray("TimeSection");
		// The outer index i is the day and the inner index j is the slot, and both land in
		// stuTimeSect[i][j], which must have room for them.
		for (int i =0; i < jsonTimeSection.length(); ++i)
		{
			JSONArray daySectionArray = jsonTimeSection.getJSONArray(i);
			for (int j =0; j < daySectionArray.length(); ++j)
			{
				String section = (String)daySectionArray.get(j);
				// Example: "1 08:00:00-24:00:00" gives enable 1 and a start of 8:00:00. The end
				// hour 24 is above 23, so the end becomes 23:59:59.
				String[] columns = section.split(" ");
				TimeSection ts = new TimeSection();
				ts.nEnable = Integer.valueOf(columns[0]);
				String[] timeLine = columns[1].split("-");
				String[] tl = timeLine[0].split(":");
				String[] tr = timeLine[1].split(":");
				ts.nBeginHour = Integer.valueOf(tl[0]);
				ts.nBeginMinute = Integer.valueOf(tl[1]);
				ts.nBeginSecond = Integer.valueOf(tl[2]);
				if(Integer.valueOf(tr[0]) > 23)
				{
					ts.nEndHour = 23;
					ts.nEndMinute = 59;
					ts.nEndSecond = 59;
				}else {
					ts.nEndHour = Integer.valueOf(tr[0]);
					ts.nEndMinute = Integer.valueOf(tr[1]);
					ts.nEndSecond = Integer.valueOf(tr[2]);
				}
				ts.serializeRecordTypeToBinary();
				ro.stuTimeSect[i][j] = ts;					

			}
		}
	}
	@Override
	public boolean Deserialize(byte[] bytBuffer) {
		mRetCode = bytBuffer[12];
		if (mRetCode ==0) 
		{
			// bOK and a new record are set only for return code 0.
			bOK = true;
			record = new Record();
			int size = bytBuffer.length;
			try {
				String jsonStr = new String(bytBuffer,32,size-32, "utf-8");
				JSONObject jsonResponseRoot = new JSONObject(jsonStr);
				RecordOption[] rotables = null;
				Object jsonRecord=jsonResponseRoot.get("Record");
				if(jsonRecord instanceof JSONObject){
					rotables = new RecordOption[1];
					RecordOption ro = new RecordOption();
					parseJSON(ro, (JSONObject) jsonRecord);
					rotables[0] = ro;
				}else if(jsonRecord instanceof JSONArray){
					JSONArray jsonRecordArray=(JSONArray)jsonRecord;
					int chnCount= jsonRecordArray.length();
					rotables = new RecordOption[chnCount];
					for (int i =0; i < chnCount; ++i){
						JSONObject chn = jsonRecordArray.getJSONObject(i);
						RecordOption ro = new RecordOption();
						parseJSON(ro, chn);
						rotables[i] = ro;
					}
				}
				Log.d("aa",jsonResponseRoot.toString());
				record.tables = rotables;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// A nonzero return code also returns true, with bOK left false.
		try {
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
