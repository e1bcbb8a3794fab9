/*
 * Parses the reply to a configuration read into an Encode object. Deserialize takes the return
 * code from byte 12. When that code is zero, it treats everything after the 32-byte header as
 * UTF-8 JSON whose Encode object holds MainFormat, ExtraFormat and SnapFormat arrays.
 * JSONObjectToEncode walks those arrays, and parseEncodeOption fills one EncodeOption per entry.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConfigGetResponse implements IPDU{

    /**
     * Raw JSON body from the last reply with a zero code.
     */
    public byte[] m_buffer = null;
    public Encode mEncode;
    /**
     * Signed value of byte 12, so a byte of 0xFF reads as -1.
     */
    public int mRetCode = 0;
    
    /**
     * Reads the first three MainFormat entries, the first three ExtraFormat entries and the first
     * two SnapFormat entries; a shorter array throws JSONException.
     */
    private Encode JSONObjectToEncode(JSONObject obj) throws JSONException {
		Encode ec = null;
		ec = new Encode();

		for (int i = 0; i < 3; i++) {
			ec.mainFormat[i] = new EncodeOption();
			JSONObject mainformat = obj.getJSONArray("MainFormat").getJSONObject(i);
			parseEncodeOption(ec.mainFormat[i], mainformat);
		}
		for (int i = 0; i < 3; i++) {
			ec.extraFormat[i] = new EncodeOption();
			JSONObject extraformat = obj.getJSONArray("ExtraFormat").getJSONObject(i);
			parseEncodeOption(ec.extraFormat[i], extraformat);
		}
		
		for (int i = 0; i < 2; i++) {
			ec.snapFormat[i] = new EncodeOption();
			JSONObject snapFormat = obj.getJSONArray("SnapFormat").getJSONObject(i);
			parseEncodeOption(ec.snapFormat[i], snapFormat);
		}
				
		return ec;
	}
    
    private void parseEncodeOption(EncodeOption en2, JSONObject mainformat) throws JSONException{
		// Only 1 counts as enabled, so 0 or 2 give false. AudioEn, VideoEn and the Video object
		// are required. The video fields use opt getters and default to an empty string or 0.
		en2.AudioEnable = mainformat.getInt("AudioEn") == 1 ? true : false;
		en2.VideoEnable = mainformat.getInt("VideoEn") == 1 ? true : false;
		
		JSONObject video = mainformat.getJSONObject("Video");
		en2.VideoCompression = video.optString("Compression");
		en2.VideoWidth =video.optInt("Width");
		en2.VideoHeight = video.optInt("Height");
		en2.VideoBitRateControl = video.optString("BitRateControl");
		en2.VideoBitRate = video.optInt("BitRate");
		en2.VideoFPS =video.optInt("FPS");
		en2.VideoGOP = video.optInt("GOP");
		en2.VideoQuality = video.optInt("Quality");
		en2.VideoPack = video.optString("Pack");
	}

	public boolean Deserialize(byte[] buf){
    	JSONObject jsResult = null;
    	mRetCode = buf[12];
    	// A non-zero code skips parsing and still returns true, leaving mEncode as it was, so
    	// callers must check mRetCode.
    	if(mRetCode == 0){
    		int json_len = buf.length;
	        m_buffer = new byte[json_len - 32];
	        System.arraycopy(buf, 32, m_buffer, 0, json_len - 32);
    		
	        try {
	        	String jsonstr = new String(m_buffer, "utf-8");
	        	jsResult = new JSONObject(jsonstr);
	        	mEncode = JSONObjectToEncode((JSONObject)jsResult.getJSONObject("Encode"));
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
    	}
		return true;
	}

	public byte[] Serialize(){
		return null;
	}

}
