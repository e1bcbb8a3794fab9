/*
 * Parses a getMemberNames reply: the return code at header byte 12, then the JSON body after the
 * 32-byte header, whose params.names array is copied into a list exposed through value.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F6GetMemberNamesResponse extends F6CommonResponse {
    private List<String> names = null;

    public boolean Deserialize(byte[] pData) {
        nRetCode = pData[12];
        if (nRetCode == 0)
            this.bOK = true;
        else
            this.bOK = false;

        // A nonzero return code returns true with bOK false and value untouched, so callers must
        // check bOK, not just the return value.
        if (!bOK)
            return true;

        int totalLen = pData.length;
        // Assumes pData holds at least 32 bytes; a bare 32-byte header gives an empty body that
        // fails JSON parsing and returns false.
        int jsonlen = totalLen - 32;
        byte[] jsonBuf = new byte[jsonlen];
        System.arraycopy(pData, 32, jsonBuf, 0, totalLen - 32);
        try {
            String desStr = new String(jsonBuf, "utf-8");
            JSONObject json = new JSONObject(desStr);
            bRetResult = json.getBoolean("result");
            if (bRetResult) {
                JSONObject paramsobj = json.getJSONObject("params");
                JSONArray jsonArray = paramsobj.getJSONArray("names");
                names = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    names.add(jsonArray.getString(i));
                }
                this.value = names;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public byte[] Serialize() {
        return super.Serialize();
    }
}
