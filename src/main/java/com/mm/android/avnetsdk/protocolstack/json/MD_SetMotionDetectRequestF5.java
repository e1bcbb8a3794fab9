/*
 * Builds the request that sets one channel's motion-detect configuration. Serialize writes a
 * "MotionDetect" JSON object into m_buffer and then returns NewConfigSetRequest's framing of it,
 * and Deserialize is left to the superclass. The same region bit order and field names as the
 * response parser are used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MD_SetMotionDetectRequestF5 extends NewConfigSetRequest {
	
	private int mChannelId;
	private MotionDetectOption mMotionDetectOption;
	private JSONHelper mJsonHelper = new JSONHelper();
	
	private int mChannelSize;
	private int mAlarmOutSize;
	
	
	/**
	 * channelId is zero-based, while chnnelSize and alarmOutSize are only passed on to
	 * serializeF5EventHandler.
	 */
	public MD_SetMotionDetectRequestF5(MotionDetectOption MotionDetectOption, int chnnelSize, int alarmOutSize, int channelId)
	{
		this.mMotionDetectOption = MotionDetectOption;
		this.mChannelSize = chnnelSize;
		this.mAlarmOutSize = alarmOutSize;
		this.mChannelId = channelId;
	}
	

	/**
	 * Reverses the digits so that bit 0 comes first, matching the response parser.
	 */
	private String c2b(String pStr)
	{
		return new StringBuffer(pStr).reverse().toString(); // 把字符串转换为字符串缓冲区StringBuffer对象直接用reverse方法
	}
	
	
	@Override
	public boolean Deserialize(byte[] bytBuffer) {
		return super.Deserialize(bytBuffer);
	}

	@Override
	public byte[] Serialize() {
		JSONObject root = new JSONObject();
		try {
			JSONObject mdo = new JSONObject();
			// The device numbers channels from 1, so channelId 0 is sent as 1.
			mdo.put("Chn", this.mChannelId + 1);
			mdo.put("En", this.mMotionDetectOption.enable?1:0);
			mdo.put("Level", this.mMotionDetectOption.level);
			mdo.put("Row", this.mMotionDetectOption.row);
			mdo.put("Col", this.mMotionDetectOption.col);
			JSONArray array = new JSONArray();
			for (int i =0; i < this.mMotionDetectOption.region.length; ++i)
			{
				JSONObject regionItem = new JSONObject();
				// toBinaryString puts the highest bit first with no leading zeros. Example: 6
				// gives "110", which is sent as "011". region must be non-null.
				regionItem.put("En", c2b(Long.toBinaryString(this.mMotionDetectOption.region[i])));
				array.put(regionItem);
			}
			mdo.put("Region", array);
			
			JSONObject jsonEventHandler = new JSONObject();
			mJsonHelper.serializeF5EventHandler(jsonEventHandler, this.mMotionDetectOption.eventHandler, this.mChannelSize, this.mAlarmOutSize);
			mdo.put("EventHandler", jsonEventHandler);
			root.put("MotionDetect", mdo);

			// getBytes uses the platform default charset.
			this.m_buffer = root.toString().getBytes();
		
		} catch (JSONException e) {
			// On failure m_buffer keeps its earlier value, but super.Serialize still runs.
			e.printStackTrace();
		}
		
		
		return super.Serialize();
	}

}
