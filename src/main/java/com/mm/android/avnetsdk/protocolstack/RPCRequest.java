/*
 * Shared serializer for JSON-RPC requests. Subclasses supply the method name, an optional params
 * object and extra top-level keys. Serialize merges these with object, id and the optional session
 * into one JSON object. It then frames the UTF-8 text behind a 32-byte header with the length at
 * offsets 4 and 16, the id at offset 8 and the session at offset 24. Deserialize returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class RPCRequest implements IPDU {
    /**
     * Taken from SequenceHelper when the instance is created, so each request carries its own id
     * in both the JSON "id" field and header offset 8.
     */
    public int m_nSequenceID = SequenceHelper.getNextID();
    public int m_object = 0x1234;
    /**
     * Optional. When it is null, the JSON has no "session" key and header bytes 24-27 stay zero.
     */
    public byte[]	m_session;
    @Override
    public byte[] Serialize() {
        byte[]		sendByte = null;
        String		strCfg = null;
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("object", m_object);
            jsonObject.put("method", this.getMethod());
            JSONObject params = getParam();
            // A null params is sent as JSONObject.NULL, so the "params" key is present with a JSON
            // null rather than left out.
            if (params == null) {
                jsonObject.put("params", JSONObject.NULL);
            } else {
                jsonObject.put("params",params );
            }
            jsonObject.put("id", m_nSequenceID);
            if (m_session != null) {
                int session = ExtByte.FourBytesToInt(m_session, 0); //会话ID
                LogHelper.d("door", "FourBytesToInt:会话ID： " + session, null);
                jsonObject.put("session", session);
            }
            
            // Extra entries are written last, so an extra key such as "id" or "session" overwrites
            // the value set above. getExtraValue is called twice, once for the check and once to
            // iterate.
            if (getExtraValue() != null) {
                Iterator<Map.Entry<String, Object>> it = getExtraValue().entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<String, Object> entry = it.next();
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        try{
            strCfg = jsonObject.toString();
            Log.d("test", strCfg);
            // The header length is the UTF-8 byte count, which can exceed the character count for
            // non-ASCII text.
            byte[] tmpByte = strCfg.getBytes("utf-8");
            int totallen = tmpByte.length;
            byte[] b = new byte[totallen+32];
            sendByte = b;
            
            b[0] = (byte) 0xF6;
            ExtByte.DWORD(b,4,totallen);
            ExtByte.DWORD(b,8,m_nSequenceID);
            ExtByte.DWORD(b,16,totallen);
            if (m_session != null) {
                System.arraycopy(m_session, 0, b, 24,4);
            }
            System.arraycopy(tmpByte, 0, b, 32, totallen);
            
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return sendByte;
    }

    @Override
    public boolean Deserialize(byte[] sin) {
        return false;
    }  
    
    /**
     * Returned value becomes the JSON "method" field.
     */
    protected abstract String getMethod();

    /**
     * Returning null is allowed and produces "params": null.
     */
    protected abstract JSONObject getParam();
    
    public abstract Map<String, Object> getExtraValue();
}
