/*
 * Parses the device's reply to the first modify request. Deserialize checks the 32-byte header and
 * reads the JSON body length from offset 16. From the JSON it takes the MAC and, from params, the
 * result flag and the encryption, random and realm strings. It returns true only when all of those
 * keys parse.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceModifyFirstResponse implements IPDU {
	public String encryption;
	public String random;
	public String realm;
	public String mac;
	public boolean result = false;
	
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
		
		// Rejects a length that is negative or runs past the buffer; for example, a 100-byte
		// buffer allows at most 68 body bytes.
		if (jsonLen < 0 || jsonLen > buf.length - 32) {
			return false;
		}
    	try {
    		jsonBody = new String(buf, 32, jsonLen, "utf-8");
    	} catch ( UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    		return false;
    	}
    	
    	try {
			// A missing key or malformed JSON lands in the catch and leaves b false, but fields
			// read before the failure stay set.
			JSONObject obj_recv = new JSONObject(jsonBody);
			mac = obj_recv.getString("mac");
			JSONObject params = obj_recv.getJSONObject("params");
			result = params.getBoolean("result");	
			encryption = params.getString("encryption");
			random = params.getString("random");
			realm = params.getString("realm");
    		b = true;
			
		} catch (JSONException e) {
		}
    	
		return b;
	}
	
}
