/*
 * Turns a DDNS config reply packet into a DDNS object. The status byte at header offset 12 is
 * checked first, then the boolean "result" of the UTF-8 JSON body. Each table entry is then mapped
 * to a DDNSOption by getTable, in table order, and the finished object is stored in value only
 * when every step succeeds.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to configManager.getConfig "DDNS": params.table is one DDNS entry or an array of them,
 * each with the keys DDNSSetConfigRequest writes. The result, a DDNS, is published through value.
 */
public class DDNSGetConfigResponse extends F6CommonResponse {

	@Override
	public boolean Deserialize(byte[] data) {
		// A non-zero status ends parsing here, so the JSON body is read only on success.
		nRetCode = data[12];
		bOK = (0 == nRetCode);
		if (!bOK) {
			return false;
		}
		try {
			// The body starts after the 32-byte header; a malformed body throws JSONException and
			// the method returns false.
			JSONObject json = new JSONObject(new String(data, 32, data.length - 32, "utf-8"));
			bRetResult = json.getBoolean("result");
			if (!bRetResult) {
				return false;
			}
			Object obj = json.getJSONObject("params").get("table");
			// A single object is wrapped in a one-element array so both shapes go through the same
			// loop.
			JSONArray array;
			if (obj instanceof JSONArray) {
				array = (JSONArray) obj;
			} else {
				array = new JSONArray();
				array.put(obj);
			}
			DDNS ddns = new DDNS();
			ddns.tables = new DDNSOption[array.length()];
			for (int i = 0; i < array.length(); i++) {
				ddns.tables[i] = getTable(array.getJSONObject(i), i);
			}
			value = ddns;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	private DDNSOption getTable(JSONObject table, int index) throws JSONException {
		DDNSOption option = new DDNSOption();
		// id is the entry's position in the table, not a value read from the JSON.
		option.id = index;
		// The opt getters give false, an empty string or 0 for a missing key instead of failing.
		option.enable = table.optBoolean("Enable");
		option.protocol = table.optString("Protocol");
		option.address = table.optString("Address");
		option.port = table.optInt("Port");
		option.userName = table.optString("UserName");
		option.password = table.optString("Password");
		option.hostName = table.optString("HostName");
		option.alias = table.optString("Alias");
		option.keepAlive = table.optInt("KeepAlive");
		// defaultHostName stays unset when the key is absent.
		JSONObject defaultHostName = table.optJSONObject("DefaultHostName");
		if (defaultHostName != null) {
			option.defaultHostName = new DDNSOption.DefaultHostName();
			option.defaultHostName.enable = defaultHostName.optBoolean("Enable");
			option.defaultHostName.hostName = defaultHostName.optString("HostName");
		}
		return option;
	}
}
