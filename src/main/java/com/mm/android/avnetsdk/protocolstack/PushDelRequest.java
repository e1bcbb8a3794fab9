/*
 * Builds a request that deletes a push-notification registration from the device configuration. It
 * is a configManager.deleteConfig JSON call naming MobilePushNotification plus the register id.
 * The session bytes are used twice: as a little-endian int inside the JSON and copied raw into the
 * header. Serialize returns null when building the JSON or encoding it as UTF-8 fails.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDelRequest implements IPDU{
    public String  m_strRegisterId;
    /**
     * Must hold at least four bytes; only the first four are used.
     */
    public byte[]  m_session;
    public int		m_nSequenceID;
    public PushDelRequest(String registerId,byte[] session,int sequenceId)
    {
    	m_strRegisterId = registerId;
    	m_session=session;
    	m_nSequenceID=sequenceId;
    }
    public PushDelRequest()
    {
    	
    }
    public boolean Deserialize(byte[] buf){return false;}

    public byte[] Serialize(){
        JSONObject json=new JSONObject();
        try{

        	JSONObject params = new JSONObject();
        	params.put("name", "MobilePushNotification."+m_strRegisterId);
        	params.put("options", new JSONArray());
        	
        	json.put("id", m_nSequenceID);
            json.put("method", "configManager.deleteConfig");
            json.put("params", params);
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The first four session bytes read as a little-endian int; for example, bytes 01 00
            // 00 00 give session 1.
            int value = byteBuffer.getInt(0);
            json.put("session", value);
		}catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	    }	        
    	byte[] data;
    	try {
    		data = json.toString().getBytes("utf-8");
		    int json_len = data.length;
		    byte[] response = new byte[json_len +32];
		    // Header layout: body length at offsets 4 and 16, sequence id at 8, session bytes at
		    // 24 to 27; the UTF-8 body starts at offset 32.
		    response[0] = (byte) 0xf6;
		    ExtByte.DWORD(response, 4, json_len);	
		    ExtByte.DWORD(response, 8, m_nSequenceID);	    
		    ExtByte.DWORD(response, 16, json_len);    
		    
		    System.arraycopy(m_session, 0, response, 24, 4);
		    System.arraycopy(data, 0, response, 32, json_len);
		    return response;
    	} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	return null;
    }   
}
