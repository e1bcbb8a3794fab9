/*
 * Describes a VideoTalkPhone.detachCallState call for the RPCRequest base. getMethod supplies the
 * name, getParam supplies proc and object, and getExtraValue adds a "target" entry.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetachCallStateRequest extends  RPCRequest
{
	public int    m_proc = 0;
	public int    m_object = 0x1234;
	public String m_target;

    private static final String METHOD_NAME = "VideoTalkPhone.detachCallState";

	@Override
	protected String getMethod()
	{
		return METHOD_NAME;
	}

	@Override
	protected JSONObject getParam()
	{
		JSONObject detachCallStateParam = new JSONObject();
		try
		{
			detachCallStateParam.put("proc", m_proc);
			
			detachCallStateParam.put("object", m_object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return detachCallStateParam;
		
	}
	
	@Override
	public Map<String,Object> getExtraValue()
	{
		Map<String,Object> datas = new HashMap<String, Object>();
		// m_target must be decimal integer text. A null or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		datas.put("target", Integer.parseInt(m_target));
		return datas;
	}
}
