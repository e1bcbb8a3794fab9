/*
 * Describes the VideoTalkPhone.attachCallState RPC call: getParam supplies proc and object, and
 * getExtraValue adds the target as an integer.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachCallStateRequest extends RPCRequest {
	private static final String METHOD_NAME = "VideoTalkPhone.attachCallState";
    public int m_proc = 0;
    public int m_object = 0x1234;
    public String m_target;
	
	@Override
	protected JSONObject getParam() {
	    JSONObject json = new JSONObject();
	    try {
	    	// A JSONException is only printed, so the returned object may lack keys.
	    	json.put("proc", m_proc);
	    	json.put("object", m_object);
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }				
		return json;
	}

	@Override
	public Map<String, Object> getExtraValue() {
        Map<String,Object> param = new HashMap<String,Object>();
        // m_target must be a decimal integer string; null or non-numeric text throws
        // NumberFormatException.
        param.put("target", Integer.parseInt(m_target));
	    return param;
	}

	@Override
	protected String getMethod() {
		return METHOD_NAME;
	}
}
