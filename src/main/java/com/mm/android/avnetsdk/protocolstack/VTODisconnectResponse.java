package com.mm.android.avnetsdk.protocolstack;

import org.json.JSONObject;

/**
 * Reply to VTODisconnectRequest: only "result" is read, into m_result.
 */
public class VTODisconnectResponse extends RPCResponse {

	@Override
	public void parseJosonObject(JSONObject obj) {
	}
}
