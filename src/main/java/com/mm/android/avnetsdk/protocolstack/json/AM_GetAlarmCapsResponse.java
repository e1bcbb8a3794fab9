/*
 * Decodes a device's reply to the alarm-capabilities request. It reads a return code from the
 * header and, when that code is zero, parses the JSON after the 32-byte header into an AlarmCaps
 * with PIR and flash flags. Serialize produces nothing.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmCaps;

import org.json.JSONObject;

public class AM_GetAlarmCapsResponse implements IPDU{


    public AlarmCaps mAlarmCaps;
    public int mRetCode = 0;

    @Override
    public boolean Deserialize(byte[] pBuf) {
        boolean bOK = true;
        // Header byte 12 is taken as the return code. A nonzero code skips parsing, leaves
        // mAlarmCaps unset and still returns true.
        mRetCode = pBuf[12];
        
        if (mRetCode == 0) {
            int headerLen = 32;
            int jsonLen = pBuf.length - 32;
            try {
                // Any failure here lands in the catch and returns false. That includes an absent
                // "params" or "caps" key, or a "caps" value that is not an object.
                String jsonStr = new String(pBuf, headerLen, jsonLen, "utf-8");
                JSONObject json = new JSONObject(jsonStr);
                JSONObject params = json.getJSONObject("params");
                JSONObject caps = (JSONObject) params.get("caps");
                AlarmCaps alarmCaps = parseJson(caps);
                mAlarmCaps = alarmCaps;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return bOK;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }

    /**
     * Missing keys default to false, so an empty caps object yields an AlarmCaps with both flags
     * off.
     */
    public AlarmCaps parseJson(JSONObject caps){
        AlarmCaps alarmcaps = new AlarmCaps();
        boolean isPIR  = caps.optBoolean("AlarmPir", false);
        alarmcaps.AlarmPir = isPIR;
        boolean isFlash = caps.optBoolean("Flash", false);
        alarmcaps.Flash = isFlash;
        return alarmcaps;
    }
}
