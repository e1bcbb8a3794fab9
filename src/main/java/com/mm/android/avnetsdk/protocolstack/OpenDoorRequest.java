/*
 * Supplies the parts of a door-open RPC call to the RPCRequest base: the method name, a params
 * object and a map of extra values.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC request for VideoTalkPhone.openDoor; params {"DoorIndex":0}, target beside them.
 * Reply: {"result":true|false}.
 */
public class OpenDoorRequest extends RPCRequest {
	private static final String METHOD_NAME = "VideoTalkPhone.openDoor";
	public String m_target;
	public String m_callID;

	@Override
	protected String getMethod() {
		return METHOD_NAME;
	}

	@Override
	protected JSONObject getParam() {
		JSONObject json = new JSONObject();
		try {
			// The door index is fixed at 0, so every call asks for door 0.
			json.put("DoorIndex", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public Map<String, Object> getExtraValue() {
		Map<String, Object> param = new HashMap<String, Object>();
		// m_target must hold a decimal integer; a null or non-numeric value makes parseInt throw
		// NumberFormatException.
		param.put("target", Integer.parseInt(m_target));
		return param;
	}
}
