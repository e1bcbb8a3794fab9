/*
 * Builds the second request of the device reconfiguration: the same setConfig JSON as the first
 * request, plus the authority type and a password encoded according to it. lanDev, encryption,
 * random and realm must be set before Serialize. The encoding is chosen from encryption and uses
 * lanDev's user name and password. The JSON is framed with the same 32-byte header as the other
 * multicast requests.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.utilty.Base64;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceModifySecondRequest implements IPDU {
	public String encryption;
	public String random;
	public String realm;
	
	public LanDevice lanDev;
	
	/**
	 * Two-round digest: the upper-cased MD5 of "user:realm:password", then the upper-cased MD5 of
	 * "user:random:" followed by that first hash. For user admin, realm R and random N, the first
	 * round hashes "admin:R:pw" and the second hashes "admin:N:" plus the first round's uppercase
	 * hex.
	 */
	private String getMD5Password(String username, String password, String random, String realm) {
		
		String s1 = username + ":" + realm + ":" + password;
		String pass1 = MD5.get32MD5(s1);
		pass1 = pass1.toUpperCase();
		
		String s2 = username + ":" + random + ":" + pass1;
		String ret = MD5.get32MD5(s2);
		ret = ret.toUpperCase();
		
		return ret;
	}
	
	/**
	 * Returns Base64 of "user:password", for example of "admin:pw".
	 */
	private String getBase64Passwrod(String username, String password) {
		String s1 = username  + ":" + password;
		
		return Base64.encode(s1);
	}
	
	public byte[] Serialize() {
		byte[] send_buf = null;
    	
    	try {
    		JSONObject obj_send = new JSONObject();
	    	
    		obj_send.put("method", "DHDiscover.setConfig");
    		obj_send.put("mac", lanDev.MAC);
    		
    		JSONObject obj_params = new JSONObject();
    		JSONObject obj_deviceConfig = new JSONObject();
    		obj_params.put("deviceConfig", obj_deviceConfig);
    		JSONObject obj_Ipv4 = new JSONObject();
    		obj_Ipv4.put("DefaultGateway", lanDev.IPV4.gateway);
    		obj_Ipv4.put("DhcpEnable", lanDev.IPV4.DHCPEnable);
    		obj_Ipv4.put("IPAddress", lanDev.IPV4.IPAddress);
    		obj_Ipv4.put("SubnetMask", lanDev.IPV4.subnetMask);
    		obj_deviceConfig.put("IPv4Address", obj_Ipv4);
    		obj_deviceConfig.put("Port", lanDev.port);
    		obj_params.put("userName", lanDev.username);
    		// Echoes the received encryption value to the device as authorityType.
    		obj_params.put("authorityType", encryption);
    		
    		// unknown authority types leave the password out
    		String password = null;
    		
    		// Null, empty or "default" (in any case) select the two-round MD5 digest built from
    		// random and realm.
    		if (encryption == null || encryption.equalsIgnoreCase("default") || encryption.isEmpty()) {
    			password = getMD5Password(lanDev.username, lanDev.password, random, realm);
	    	} else if (encryption.equalsIgnoreCase("OldDigest")) {
	    		password = lanDev.password;
	    	} else if (encryption.equalsIgnoreCase("Basic")) {
	    		password = getBase64Passwrod(lanDev.username, lanDev.password);
	    	}
    		
    		obj_params.put("password", password);
    		obj_send.put("params", obj_params);
    		
 		
    		String szContect = obj_send.toString();
    		
    		send_buf = szContect.getBytes();
    	} catch (JSONException e1) {
    		e1.printStackTrace();
    	}
    	
    	// Same framing as the first request: a 32-byte header, the body length recorded at offsets
    	// 16 and 24, and the JSON from offset 32.
    	byte[] buffer = new byte[send_buf.length + 32];
        
        buffer[0] = 0x20;
        
        buffer[4] = 0x44;
        buffer[5] = 0x48;
        buffer[6] = 0x49;
        buffer[7] = 0x50;
        
        ExtByte.DWORD(buffer, 16, send_buf.length);
        ExtByte.DWORD(buffer, 24, send_buf.length);
        
        System.arraycopy(send_buf, 0, buffer, 32, send_buf.length);
        
    	return buffer;
	}
	
	public boolean Deserialize(byte[] buf) {
		return false;
	}
}
