package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * Reply to AttachCallStateRequest: only "result" is read, into m_result.
 */
public class AttachCallStateResponse extends RPCResponse {

	@Override
	public void parseJosonObject(JSONObject obj) {
	}
}
