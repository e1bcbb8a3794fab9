package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * Reply to DetachCallStateRequest: only "result" is read, into m_result.
 */
public class DetachCallStateResponse extends RPCResponse {

	@Override
	public void parseJosonObject(JSONObject obj) {
	}
}
