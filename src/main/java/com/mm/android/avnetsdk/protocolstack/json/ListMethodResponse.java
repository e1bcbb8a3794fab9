/*
 * Parses the reply to the method-list request. It reads a status byte at offset 12 and, when that
 * byte is zero, decodes the UTF-8 JSON after the 32-byte header and collects the names in
 * params.method. Callers run Deserialize first and then read getMethodMap.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMethodResponse implements IPDU
{
    public int mRetCode = 0;
    private Map<String, String> methodMap;

    @Override
    public boolean Deserialize(byte[] pdu)
    {
        int Offset = 12;
        // The byte is signed, so status values of 0x80 and above read as negative, and only
        // exactly 0 leads to parsing.
        mRetCode = pdu[Offset];
        if(0 == mRetCode)
        {
            // A packet shorter than 32 bytes gives a negative length, which makes the String
            // constructor throw. The catch then returns false.
            int nJsonLen = pdu.length - 32;
            int nJsonOffset = 32;
            String strJsonInfo = null;
            try
            {
                strJsonInfo = new String(pdu, nJsonOffset, nJsonLen, "utf-8");
                JSONObject jsonObject = new JSONObject(strJsonInfo);
                JSONArray method = jsonObject.getJSONObject("params").getJSONArray("method");
                // The map is used as a set: names are keys and every value is null, so callers
                // test membership with containsKey. A name listed twice collapses into one key.
                methodMap = new HashMap<String, String>();
                for(int i = 0; i < method.length(); i++)
                {
                    methodMap.put(method.getString(i), null);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                methodMap = null;
                return false;
            } 
        }      
        // Returns true even when the code is nonzero. In that case methodMap
        // keeps its earlier value, which is null if it was never set.
        return true;
    }

    @Override
    public byte[] Serialize()
    {
        return null;
    }

    /**
     * Null until a successful parse, and null again after a failed one.
     */
    public Map<String, String> getMethodMap()
    {
        return methodMap;
    }
}
