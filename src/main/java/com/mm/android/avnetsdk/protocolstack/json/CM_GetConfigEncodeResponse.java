/*
 * Turns a reply to a configuration query into a list of Encode records. Deserialize reads a status
 * byte from the header. When that byte is zero, it decodes the UTF-8 JSON body after the 32-byte
 * header and takes params.table as either one object or an array of objects. JSONObjectToEncode
 * maps each table object, filling up to three main, extra and snapshot EncodeOption slots through
 * parseEncodeOption. On any parse failure mRetCode becomes 1 and Deserialize returns false, but
 * entries already added to mEncodeList remain.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CM_GetConfigEncodeResponse implements IPDU {
    /**
     * Status byte copied from header offset 12, where 0 means success. Deserialize sets it to 1
     * when decoding the body fails.
     */
    public int mRetCode;
    /**
     * Holds one Encode per table entry, in the order the JSON array lists them, or a single entry
     * when table is an object.
     */
    public List<Encode> mEncodeList;

    public CM_GetConfigEncodeResponse() {
        mRetCode = 0;
        mEncodeList = new ArrayList<Encode>();
    }

    /**
     * A missing MainFormat, ExtraFormat or SnapFormat key throws JSONException and aborts the
     * whole Deserialize. Each array is read at most three entries deep. With two MainFormat
     * entries, for example, slots 0 and 1 are filled and slot 2 is left as the new Encode had it.
     */
    private Encode JSONObjectToEncode(JSONObject obj) throws JSONException {
        Encode tEncode = new Encode();
        EncodeOption tEncodeOption = null;
        for (int i = 0; i < 3; i++) {
            // Stops once i reaches the array length, so an empty array touches no slot and a
            // longer one is cut off after index 2.
            if (i > (obj.getJSONArray("MainFormat").length() - 1)) {
                break;
            }

            tEncode.mainFormat[i] = new EncodeOption();
            JSONObject tMainFormat = obj.getJSONArray("MainFormat").getJSONObject(i);
            tEncodeOption = tEncode.mainFormat[i];
            parseEncodeOption(tEncodeOption, tMainFormat);
        }

        for (int i = 0; i < 3; i++) {
            if (i > (obj.getJSONArray("ExtraFormat").length() - 1)) {
                break;
            }

            tEncode.extraFormat[i] = new EncodeOption();
            JSONObject tExtraFormat = obj.getJSONArray("ExtraFormat").getJSONObject(i);
            tEncodeOption = tEncode.extraFormat[i];
            parseEncodeOption(tEncodeOption, tExtraFormat);
        }

        for (int i = 0; i < 3; i++) {
            if (i > (obj.getJSONArray("SnapFormat").length() - 1)) {
                break;
            }

            JSONObject tSnapFormat;
            // A snapshot element that is not a JSON object makes getJSONObject throw. The catch
            // skips just that slot and carries on with the next index. No EncodeOption is
            // installed for it, because the assignment comes after the lookup succeeds.
            try {
                tSnapFormat = obj.getJSONArray("SnapFormat").getJSONObject(i);
                tEncodeOption = tEncode.snapFormat[i] = new EncodeOption();
            } catch (JSONException e) {
                continue;
            }
            parseEncodeOption(tEncodeOption, tSnapFormat);
        }

        return tEncode;
    }

    /**
     * Uses only opt* reads, so missing keys never throw. Ints default to 0, booleans to false, and
     * strings to the empty string, except CustomResolutionName and Profile, which default to null.
     * If the Audio or Video sub-object is absent, the fields in that group are left untouched.
     */
    private void parseEncodeOption(EncodeOption option, JSONObject format) throws JSONException {
        option.AudioEnable = format.optBoolean("AudioEnable");
        option.VideoEnable = format.optBoolean("VideoEnable");

        JSONObject tempObj = format.optJSONObject("Audio");
        if (tempObj != null) {
            option.AudioBitRate = tempObj.optInt("Bitrate");
            option.AudioCompression = tempObj.optString("Compression");
            option.AudioFrequency = tempObj.optInt("Frequency");
            option.AudioDepth = tempObj.optInt("Depth");
            option.AudioPacketPeriod = tempObj.optInt("PacketPeriod", 0);
            option.AudioMode = tempObj.optInt("Mode", 0);
            option.AudioPack = tempObj.optString("Pack");
        }

        tempObj = format.optJSONObject("Video");
        if (tempObj != null) {
            option.VideoCompression = tempObj.optString("Compression");
            option.VideoWidth = tempObj.optInt("Width");
            option.VideoHeight = tempObj.optInt("Height");
            option.VideoCustomResolutionName = tempObj.optString("CustomResolutionName", null);
            option.VideoBitRateControl = tempObj.optString("BitRateControl");
            option.VideoBitRate = tempObj.optInt("BitRate");
            option.VideoSize = tempObj.optInt("Size", 0);
            option.VideoFPS = tempObj.optInt("FPS");
            option.VideoGOP = tempObj.optInt("GOP");
            option.VideoQualityRange = tempObj.optInt("QualityRange", 0);
            option.VideoQuality = tempObj.optInt("Quality");
            option.VideoPack = tempObj.optString("Pack");
            option.VideoProfile = tempObj.optString("Profile", null);
        }
    }

    @Override
    public boolean Deserialize(byte[] bytes) {
        // The byte is signed, so codes above 127 come out negative. Any nonzero code skips the
        // body entirely, and the method still returns true with an empty list.
        mRetCode = bytes[12];
        if (0 == mRetCode) {
            String result = null;
            try {
                // JSON body follows the 32-byte message header
                int offset = 32;
                // A buffer shorter than 32 bytes gives a negative size. The String constructor
                // then throws, and the catch below turns that into mRetCode 1.
                int size = bytes.length - offset;
                result = new String(bytes, offset, size, "utf-8");
                JSONObject retObj = new JSONObject(result);
                // If table is neither an object nor an array, for example a string, nothing is
                // added and the method still returns true.
                Object table = retObj.getJSONObject("params").get("table");

                if (table instanceof JSONObject) {
                    JSONObject configObj = (JSONObject) table;

                    Encode tEncode = JSONObjectToEncode(configObj);
                    mEncodeList.add(tEncode);
                } else if (table instanceof JSONArray) {
                    JSONArray configs = (JSONArray) table;

                    int size2 = configs.length();
                    JSONObject configObj = null;
                    Encode tEncode = null;

                    for (int i = 0; i < size2; i++) {
                        configObj = configs.getJSONObject(i);
                        tEncode = JSONObjectToEncode(configObj);
                        mEncodeList.add(tEncode);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Overrides the header's success code so that callers reading mRetCode see the
                // body failure.
                mRetCode = 1;
                return false;
            }
        }
        try {
        } catch (Exception ex) {
            ex.printStackTrace();
            mRetCode = 1;
            return false;
        }
        return true;
    }

    @Override
    public byte[] Serialize() {
        // Reply-only PDU with nothing to send, so it returns null.
        return null;
    }

}
