/*
 * Common parser for JSON-RPC replies. Deserialize checks the status byte at offset 12 and parses
 * everything after the 32-byte header as JSON. It copies "result" into m_result and passes the
 * whole object to the subclass's parseJosonObject. Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RPCResponse implements IPDU {
    /**
     * Starts false. It ends true only when byte 12 is zero and the JSON "result" is true.
     */
    public boolean m_result = false;
    protected static final String RESULT = "result";
    protected static final String PARAMS = "params";
    private JSONObject m_jsonObject = null;
    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] sin) {
        boolean deserializeResult = false;
        // A nonzero status byte skips parsing entirely, and the method returns false.
        m_result = sin[12] == 0;
        if (m_result) {
            try {
                String jsonString = new String(sin,32,sin.length - 32,"utf-8");
                Log.d("F6 Response:",jsonString);
                m_jsonObject = new JSONObject(jsonString);
                // A missing or non-boolean "result" throws JSONException, which leaves m_result
                // false. parseJosonObject still runs when result is false.
                m_result = m_jsonObject.getBoolean("result");
                parseJosonObject(m_jsonObject);
                deserializeResult = true;
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                m_result = false;
            } catch (JSONException e) {
                e.printStackTrace();
                m_result = false;
            }
        }
        // This return value reports whether parsing finished, which is separate from m_result.
        return deserializeResult;
    }
    
    public abstract void parseJosonObject(JSONObject obj);

    
}
