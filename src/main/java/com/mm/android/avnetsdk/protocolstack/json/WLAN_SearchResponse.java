/*
 * Decodes a reply whose status byte sits at offset 12 and whose UTF-8 JSON body starts at offset
 * 32, keeping the body's "params" object in mWLANConfig.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import org.json.JSONObject;

public class WLAN_SearchResponse implements IPDU {

	public JSONObject mWLANConfig;
	public int mRetCode = 0; // 0:成功

	public boolean Deserialize(byte[] data) {

		this.mRetCode = data[12];

		// A nonzero code returns true without parsing the body.
		if (mRetCode == 0) {
			try {
				int length = data.length - 32;
				String json = new String(data, 32, length, "utf-8");
				JSONObject object = new JSONObject(json);
				mWLANConfig = object.getJSONObject("params");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	public byte[] Serialize() {
		return null;
	}

}
