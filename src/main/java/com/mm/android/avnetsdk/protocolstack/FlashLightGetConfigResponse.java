/*
 * Parses a flash-light getConfig reply into a FlashLight object, which is also published through
 * value. After the return code at byte 12, it reads params.table from the JSON after the 32-byte
 * header: Brightness, Enable and a TimeSection grid of strings decoded by fixed character
 * positions.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashLightGetConfigResponse extends F6CommonResponse{
	public FlashLight flashLight = null;
	
	public FlashLightGetConfigResponse() {
		flashLight = new FlashLight();
	}
	
	@Override
	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
	    if (nRetCode == 0)
	        this.bOK = true;
	    else
	        this.bOK = false;

	    // Unlike the getMemberNames parser, a nonzero return code returns false here.
	    if (!bOK)
	        return false;

	    int totalLen = pData.length;
	    int jsonlen = totalLen - 32;
	    byte[] jsonBuf = new byte[jsonlen];
	    System.arraycopy(pData, 32, jsonBuf, 0, totalLen - 32);
	    try {
	        String desStr = new String(jsonBuf, "utf-8");
	        JSONObject json = new JSONObject(desStr);
	        JSONObject paramsobj = json.getJSONObject("params");
	        JSONObject ja = paramsobj.getJSONObject("table");
	        this.flashLight.brightness = ja.getInt("Brightness");
	        this.flashLight.enable = ja.getBoolean("Enable");
	        JSONArray array_time = ja.getJSONArray("TimeSection");
	        // Each loop stops at the smaller of the JSON size and the stuTimeSect dimension, so
	        // extra entries are dropped and missing slots keep their prior value.
	        for(int i = 0; i < array_time.length() && i < this.flashLight.stuTimeSect.length; i ++) {
	        	 JSONArray arrayTimeTemp = array_time.getJSONArray(i);
	        	 for(int m = 0; m < arrayTimeTemp.length() && m < this.flashLight.stuTimeSect[i].length; m ++) {
	        		 String str = arrayTimeTemp.getString(m);
	        		 // Entries shorter than 19 characters are skipped; "1 08:00:00-18:30:00" gives
	        		 // enable 1, begin 08:00:00 and end 18:30:00, read from positions 0, 2, 5, 8,
	        		 // 11, 14 and 17.
	        		 if (str.length() < 19) {
	        			 continue;
	        		 }
	        		 TimeSection timeSect = new TimeSection();
	        		 timeSect.nEnable = Integer.valueOf(str.substring(0, 1));
					 timeSect.nBeginHour= Integer.valueOf(str.substring(2, 4));
					 timeSect.nBeginMinute = Integer.valueOf(str.substring(5, 7));
					 timeSect.nBeginSecond = Integer.valueOf(str.substring(8, 10));
					 timeSect.nEndHour = Integer.valueOf(str.substring(11, 13));
					 timeSect.nEndMinute = Integer.valueOf(str.substring(14, 16));
					 timeSect.nEndSecond = Integer.valueOf(str.substring(17, 19));
	        		 this.flashLight.stuTimeSect[i][m] = timeSect;
	        	 }
	        }
	        this.value = this.flashLight;
	    } catch (JSONException e) {
	        e.printStackTrace();
	        return false;
	    } catch (NumberFormatException e) {
	        e.printStackTrace();
	        return false;
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	        return false;
	    }
		return true;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

}
