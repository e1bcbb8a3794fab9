/*
 * Turns an encode.getConfigCaps reply into a list of EncodeCapabilities. Deserialize checks the
 * header status at byte 12, then requires the JSON result flag to be true. It takes params.caps as
 * one object or an array and maps each entry with JSONObjectToEncodeCap. That method reads three
 * MainFormat entries and one ExtraFormat entry through parseEncodeCapabilities. Unlike the
 * getConfig reply, failures leave mRetCode as read, so callers rely on the return value and
 * mRetResult.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EM_GetConfigCapsResponse implements IPDU {
    public List<EncodeCapabilities> mCapabilities;
    /**
     * Status byte from header offset 12, where 0 means the JSON body is parsed.
     */
    public int mRetCode;
    /**
     * The JSON result flag; it stays false when the header status is nonzero.
     */
    public boolean mRetResult;

    public EM_GetConfigCapsResponse() {
        mRetCode = 0;
        mRetResult = false;
        mCapabilities = new ArrayList<EncodeCapabilities>();
    }

    /**
     * The entry counts are fixed here. MainFormat must hold at least three objects and ExtraFormat
     * at least one, otherwise getJSONObject throws and the whole Deserialize returns false.
     */
    private EncodeCapabilities JSONObjectToEncodeCap(JSONObject obj) throws JSONException {
        EncodeCapabilities tEncodeCap = new EncodeCapabilities();
        EncodeCapOption tEncodeCapOption = null;
        for (int i = 0; i < 3; i++) {
            tEncodeCap.mainFormat[i] = new EncodeCapOption();
            JSONObject tMainFormat = obj.getJSONArray("MainFormat").getJSONObject(i);
            tEncodeCapOption = tEncodeCap.mainFormat[i];
            parseEncodeCapabilities(tEncodeCapOption, tMainFormat);
        }

        for (int i = 0; i < 1; i++) {
            tEncodeCap.extraFormat[i] = new EncodeCapOption();
            JSONObject tExtraFormat = obj.getJSONArray("ExtraFormat").getJSONObject(i);
            tEncodeCapOption = tEncodeCap.extraFormat[i];
            parseEncodeCapabilities(tEncodeCapOption, tExtraFormat);
        }

        return tEncodeCap;
    }

    @Override
    public boolean Deserialize(byte[] bytes) {
        // Any nonzero status skips the body, and the method returns true with an empty capability
        // list.
        mRetCode = bytes[12];
        if (0 == mRetCode) {
            String result = null;
            try {
                // JSON body follows the 32-byte message header
                int offset = 32;
                int size = bytes.length - offset;
                result = new String(bytes, offset, size, "utf-8");
                JSONObject retObj = new JSONObject(result);
                mRetResult = retObj.getBoolean("result");
                // A false result returns before any caps are read, leaving the list empty. A
                // missing result key throws and also ends in false.
                if (!mRetResult) {
                    return false;
                }
                Object caps = retObj.getJSONObject("params").get("caps");

                // If caps is neither an object nor an array, nothing is added and true is still
                // returned.
                if (caps instanceof JSONObject) {
                    JSONObject capOlbj = (JSONObject) caps;

                    EncodeCapabilities tEncodeCap = JSONObjectToEncodeCap(capOlbj);
                    mCapabilities.add(tEncodeCap);
                } else if (caps instanceof JSONArray) {
                    JSONArray tCaps = (JSONArray) caps;

                    int size2 = tCaps.length();
                    JSONObject capOlbj = null;
                    EncodeCapabilities tEncodeCap = null;

                    for (int i = 0; i < size2; i++) {
                        capOlbj = tCaps.getJSONObject(i);
                        tEncodeCap = JSONObjectToEncodeCap(capOlbj);
                        mCapabilities.add(tEncodeCap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Entries added before the failure stay in mCapabilities, and mRetCode is not
                // changed.
                return false;
            }
        }
        try {
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public byte[] Serialize() {
        // Reply-only PDU with nothing to send, so it returns null.
        return null;
    }

    /**
     * Appends into option's lists and sets its limits. Audio is optional and is skipped when
     * absent or JSON null. Video is required, along with its CompressionTypes, ResolutionTypes,
     * BitRateOptions and FPSMax, and any of them missing throws JSONException.
     */
    private void parseEncodeCapabilities(EncodeCapOption option, JSONObject format) throws JSONException {
        if (!format.isNull("Audio")) {
            JSONObject audio = format.getJSONObject("Audio");
            JSONArray AudiocompressionTypes = audio.getJSONArray("CompressionTypes");
            for (int i = 0; i < AudiocompressionTypes.length(); i++)
                option.AudioCompressionTypes.add(AudiocompressionTypes.getString(i));
            option.AudioMaxBufferTime = audio.optInt("MaxBufferTime", 0);
        }

        JSONObject video = format.getJSONObject("Video");
        JSONArray VideocompressionTypes = video.getJSONArray("CompressionTypes");
        for (int i = 0; i < VideocompressionTypes.length(); i++)
            option.VideoCompressionTypes.add(VideocompressionTypes.getString(i));

        JSONArray VideoresolutionTypes = video.getJSONArray("ResolutionTypes");
        String resolutionName = "";
        for (int i = 0; i < VideoresolutionTypes.length(); i++) {
            resolutionName = VideoresolutionTypes.getString(i);
            // Any name containing 5_1M, such as 5_1M or 5_1M_A, is replaced by the fixed label
            // 5_1M(2560*1920). Other names are kept unchanged.
            if (resolutionName.contains("5_1M"))
                resolutionName = "5_1M(2560*1920)";
            option.VideoResolutionTypes.add(resolutionName);
        }

        // Element 0 is taken as the minimum and element 1 as the maximum. An array with fewer than
        // two entries throws.
        JSONArray bitRates = video.getJSONArray("BitRateOptions");
        option.BitRateMin = bitRates.getInt(0);
        option.BitRateMax = bitRates.getInt(1);

        option.FPSMax = video.getInt("FPSMax");

        option.MaxBufferTime = video.optInt("MaxBufferTime", 0);
        option.MaxROICount = video.optInt("MaxROICount", 0);
        // Defaults to null rather than an empty string when the key is absent.
        option.Channle = video.optString("Channle", null);

        // isNull is true for both a missing key and JSON null. In that case the profile list falls
        // back to Baseline and Main.
        if (video.isNull("H264Profile")) {
            option.H264Profile.add("Baseline");
            option.H264Profile.add("Main");
        } else {
            JSONArray H264Profile = video.getJSONArray("H264Profile");
            for (int i = 0; i < H264Profile.length(); i++)
                option.H264Profile.add(H264Profile.getString(i));
        }
    }

}
