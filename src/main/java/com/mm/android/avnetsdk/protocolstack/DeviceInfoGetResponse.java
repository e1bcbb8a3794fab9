/*
 * Collects device types from a JSON-RPC reply into m_remoteDevices by taking DeviceType from each
 * entry of params.infos. Nothing is parsed when the base's m_result is false. If a JSONException
 * stops the loop, entries added before it stay in the list. m_deviceClass is never filled here.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoGetResponse extends RPCResponse
{
	public List<RemoteDevice> m_remoteDevices = null;
	public DeviceInfoGetResponse()
	{
		m_remoteDevices = new ArrayList<RemoteDevice>();
	}

	@Override
	public void parseJosonObject(JSONObject jo)
	{
		if(!m_result)
		{
			return;
		}
				
		try
		{
			JSONObject params = jo.getJSONObject("params");
			if(params != null)
			{
				JSONArray infoList = params.getJSONArray("infos");
				if(infoList != null)
				{
					 int length = infoList.length();
					 for(int i = 0; i < length; ++i)
					 {
						 JSONObject device = (JSONObject)infoList.get(i);
						 RemoteDevice remoteDevice = new RemoteDevice();
						 remoteDevice.m_deviceType = device.getString("DeviceType");
						 m_remoteDevices.add(remoteDevice);
					 }
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public class RemoteDevice
	{
		public String m_deviceType;
		
		public String m_deviceClass;
	}
}
