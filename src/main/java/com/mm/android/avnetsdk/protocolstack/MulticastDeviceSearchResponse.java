/*
 * Turns one discovery reply into a LanDevice. Deserialize checks the 32-byte header and body
 * length like the other multicast responses. It accepts only a client.notifyDevInfo message and
 * copies the device info, IPv4 and IPv6 blocks into lanDevice. Optional keys are read only when
 * present, while params, deviceInfo, IPv4Address and IPv6Address are required. The caller reads
 * lanDevice after a true return.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceSearchResponse implements IPDU {

	/**
	 * JSON keys looked up in deviceInfo and its address blocks; KEY_NAME_MAC is also used for the
	 * top-level mac.
	 */
	private static final String KEY_NAME_MAC = "mac";
	private static final String KEY_NAME_DeviceType = "DeviceType";
	private static final String KEY_NAME_DeviceClass = "DeviceClass";
	private static final String KEY_NAME_UUID = "Uuid";
	private static final String KEY_NAME_MachineName = "MachineName";
	private static final String KEY_NAME_IPv4Address = "IPv4Address";
	private static final String KEY_NAME_IPAddress = "IPAddress";
	private static final String KEY_NAME_DhcpEnable = "DhcpEnable";
	private static final String KEY_NAME_SubnetMask = "SubnetMask";
	private static final String KEY_NAME_DefaultGateway = "DefaultGateway";
	private static final String KEY_NAME_IPv6Address = "IPv6Address";
	private static final String KEY_NAME_Port = "Port";
	private static final String KEY_NAME_SerialNo = "SerialNo";
	
	/**
	 * Result of the last Deserialize. It is replaced by a new LanDevice once the header checks
	 * pass, so after a false return it can be non-null yet only partly filled.
	 */
	public LanDevice lanDevice;
		
	public MulticastDeviceSearchResponse() {
		
	}

	public byte[] Serialize() {
		return null;
	}

	public boolean Deserialize(byte[] buf) {
		boolean b = false;
		
		if (buf == null || buf.length < 32) {
			return false;
		}
		
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		int jsonLen = buffer.getInt(16);
		String jsonBody = null; 
		
		if (jsonLen < 0 || jsonLen > buf.length - 32) {
			return false;
		}
    	try {
    		jsonBody = new String(buf, 32, jsonLen, "utf-8");
    	} catch ( UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    		return b;
    	}
    	
    	lanDevice = new LanDevice();
    	
    	try {
			JSONObject obj_recv = new JSONObject(jsonBody);
			
			String method = obj_recv.getString("method");
			// Any other method makes Deserialize return false, and a missing method key throws
			// into the catch. The top-level mac is copied first if it is present.
			if (method != null && method.equals("client.notifyDevInfo")) {
				if (obj_recv.has(KEY_NAME_MAC)) {
					lanDevice.MAC = obj_recv.getString(KEY_NAME_MAC);
				} 
				
			} else {
				return b;
			}
			// params and deviceInfo are required; if either is absent, getJSONObject throws and
			// Deserialize returns false.
			JSONObject params = obj_recv.getJSONObject("params");
			JSONObject device = params.getJSONObject("deviceInfo");
			if (device.has(KEY_NAME_MachineName)) {
				lanDevice.machineName = device.getString(KEY_NAME_MachineName);
			}
			if (device.has(KEY_NAME_DeviceClass)) {
				lanDevice.deviceClass = device.getString(KEY_NAME_DeviceClass);
			}
			
			if (device.has(KEY_NAME_DeviceType)) {
				lanDevice.deviceType = device.getString(KEY_NAME_DeviceType);
			}
			if (device.has(KEY_NAME_SerialNo)) {
				lanDevice.serialNo = device.getString(KEY_NAME_SerialNo);
			}
			if (device.has(KEY_NAME_UUID)) {
				lanDevice.uuid = device.getString(KEY_NAME_UUID);
			}
			// A MAC inside deviceInfo overwrites the top-level one read above.
			if (device.has(KEY_NAME_MAC)) {
				lanDevice.MAC = device.getString(KEY_NAME_MAC);
			}
			if (device.has(KEY_NAME_Port)) {
				// Port is read as a string and parsed, so a value such as "8080" becomes 8080.
				lanDevice.port = Integer.parseInt(device.getString(KEY_NAME_Port));
			}
			
			//IPv4
			JSONObject ipv4 = device.getJSONObject(KEY_NAME_IPv4Address);
			// IPv4Address is required: getJSONObject throws when it is absent. A new NetWorkInfo
			// inner instance is built for each reply, so fields missing from the reply keep their
			// defaults.
			lanDevice.IPV4 = lanDevice.new NetWorkInfo();
			if (ipv4.has(KEY_NAME_DhcpEnable)) {
				lanDevice.IPV4.DHCPEnable = ipv4.getBoolean(KEY_NAME_DhcpEnable);
			}
			if (ipv4.has(KEY_NAME_IPAddress)) {
				lanDevice.IPV4.IPAddress = ipv4.getString(KEY_NAME_IPAddress);
			}
			if (ipv4.has(KEY_NAME_SubnetMask)) {
				lanDevice.IPV4.subnetMask = ipv4.getString(KEY_NAME_SubnetMask);
			}
			if (ipv4.has(KEY_NAME_DefaultGateway)) {
				lanDevice.IPV4.gateway = ipv4.getString(KEY_NAME_DefaultGateway);
			}
			
			//IPv6
			JSONObject ipv6 = device.getJSONObject(KEY_NAME_IPv6Address);
			// The IPv6 block is also required; unlike the IPv4 block, no SubnetMask is read from
			// it.
			lanDevice.IPV6 = lanDevice.new NetWorkInfo();
			if (ipv6.has(KEY_NAME_DhcpEnable)) {
				lanDevice.IPV6.DHCPEnable = ipv6.getBoolean(KEY_NAME_DhcpEnable);
			}
			if (ipv6.has(KEY_NAME_IPAddress)) {
				lanDevice.IPV6.IPAddress = ipv6.getString(KEY_NAME_IPAddress);
			}
			if (ipv6.has(KEY_NAME_DefaultGateway)) {
				lanDevice.IPV6.gateway = ipv6.getString(KEY_NAME_DefaultGateway);
			}
			
    		// Reached only when every required key has parsed; any JSONException above leaves b
    		// false.
    		b = true;
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return b;
	}

}
