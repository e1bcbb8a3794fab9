package com.mm.android.avnetsdk.protocolstack;

import java.util.Map;

import org.json.JSONObject;

/**
 * RPC request for LogicDeviceManager.getDeviceInfo (the devices behind the channels of an NVR).
 * Reply: DeviceInfoGetResponse, {"result":true,"params":{"infos":[{"DeviceType":"..."},...]}}.
 */
public class DeviceInfoGetRequest extends RPCRequest {
	private static final String METHOD_NAME = "LogicDeviceManager.getDeviceInfo";

	@Override
	protected String getMethod() {
		return METHOD_NAME;
	}

	@Override
	protected JSONObject getParam() {
		return null;
	}

	@Override
	public Map<String, Object> getExtraValue() {
		return null;
	}
}
