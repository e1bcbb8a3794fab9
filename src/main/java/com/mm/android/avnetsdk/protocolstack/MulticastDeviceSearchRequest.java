/*
 * Builds the discovery probe: a JSON DHDiscover.search call with an empty mac parameter, framed in
 * the 32-byte header shared by the multicast requests. The class holds no state, so one instance
 * can be serialized repeatedly. Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceSearchRequest implements IPDU {
	
	public MulticastDeviceSearchRequest() {
	}

	public byte[] Serialize() {
		byte[] send_buf = null;
    	
    	try {
    		JSONObject obj_send = new JSONObject();
	    	
    		obj_send.put("method", "DHDiscover.search");
    		
    		JSONObject obj_params = new JSONObject();
    		obj_params.put("mac", "");
    		obj_send.put("params", obj_params);
    		
    		String szContect = obj_send.toString();
    		send_buf = szContect.getBytes();
    	} catch (JSONException e1) {
    		e1.printStackTrace();
    	}
    	
    	// The body length is written at header offsets 16 and 24 and the body is copied from
    	// offset 32; unset header bytes stay zero.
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
