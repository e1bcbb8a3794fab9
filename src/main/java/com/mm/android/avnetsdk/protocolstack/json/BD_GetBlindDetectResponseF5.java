/*
 * Decodes a device's blind-detection configuration reply into a BlindDetect with one
 * BlindDetectOption per entry. When the return code in the header is zero, it copies out the JSON
 * after the 32-byte header. It accepts "BlindDetect" as either a single object or an array, and
 * reads each entry's enable flag, level and event handler, the last through JSONHelper. The
 * decoded entries are left in mBlindDetect.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BD_GetBlindDetectResponseF5 implements IPDU {

	public int mRetCode = 0;
	/**
	 * Created eagerly, so it is never null. Its tables stay unset when the return code is nonzero
	 * or parsing fails.
	 */
	public BlindDetect mBlindDetect = new BlindDetect();
	
	private JSONHelper mJsonHelper = new JSONHelper();

	@Override
	public boolean Deserialize(byte[] pBuf) {
		// Header byte 12 holds the return code.
		mRetCode = pBuf[12];
		if (mRetCode == 0) {
			int length = pBuf.length;
			// The bytes from offset 32 to the end are the JSON text; a 100-byte packet gives 68
			// bytes of JSON.
			byte[] temp = new byte[length - 32];
			System.arraycopy(pBuf, 32, temp, 0, length - 32);
			String jsonStr;
			try {
				jsonStr = new String(temp, "utf-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				Object obj = jsonObject.get("BlindDetect");
				BlindDetectOption[] blindDetects = null;
				// Either shape ends up as an array, and any other type of value leaves tables
				// null.
				if (obj instanceof JSONArray) {
					int arrayLength = ((JSONArray) obj).length();
					blindDetects = new BlindDetectOption[arrayLength];
					for (int i = 0; i < arrayLength; i++) {
						JSONObject element = ((JSONArray) obj).getJSONObject(i);
						BlindDetectOption blindDetectOption = getTable(element);
						blindDetects[i] = blindDetectOption;
					}
				} else if (obj instanceof JSONObject) {
					BlindDetectOption blindDetectOption = getTable((JSONObject) obj);
					blindDetects = new BlindDetectOption[1];
					blindDetects[0] = blindDetectOption;
				}
				// A JSONException or encoding error is only printed, which leaves tables as it
				// was.
				mBlindDetect.tables = blindDetects;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private BlindDetectOption getTable(JSONObject o) throws JSONException {
		BlindDetectOption blindDetectOption = new BlindDetectOption();
		// "En" defaults to 0 and "Level" to 1 when absent. Only an "En" of exactly 1 enables, so 2
		// reads as disabled. "EventHandler" is required and throws when missing.
		int enable = o.optInt("En", 0);
		blindDetectOption.enable = (enable == 1 ? true : false);
		blindDetectOption.level = o.optInt("Level", 1);
		JSONObject jsonObject = o.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		mJsonHelper.deserializeF5EventHandler(jsonObject, eventHandler);
		blindDetectOption.eventHandler = eventHandler;
		return blindDetectOption;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
