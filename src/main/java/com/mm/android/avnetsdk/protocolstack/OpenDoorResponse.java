package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * Reply to OpenDoorRequest: only "result" is read, into m_result.
 */
public class OpenDoorResponse extends RPCResponse {

	@Override
	public void parseJosonObject(JSONObject obj) {
	}
}
