/*
 * Converts a device's video encode settings between a fixed binary record, ClassEncodeOption,
 * which uses numeric codes, and an Encode object, which uses names. It also turns Encode objects
 * into JSON. Three static name tables link each code to its name in both directions.
 * binaryToEncode and encodeToBinary handle only slot 0 of the main and extra streams. On the JSON
 * side, encodeToJSONObject builds a new tree, while encodeToF5Json writes into a tree the caller
 * already has.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncodeManagerParser {

    /**
     * The index in this table is the binary audio code. binaryToEncode clamps codes into its
     * range, and encodeToBinary finds the code by string match, so reordering the entries changes
     * the codes on the wire.
     */
    private static String[] AudioCompression = {"G.711A", "PCM", "G.711Mu", "AMR", "AAC"};
    /**
     * Same role for video codes; code 7 is "H.264", which is also the fallback for negative codes.
     */
    private static String[] VideoCompression = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263",
            "MJPG", "FCC-MPEG4", "H.264"};
    /**
     * Binary profile codes are one-based against this table: code 1 gives "Baseline", code 4 gives
     * "High", and code 0 means no profile.
     */
    private static String[] H264Profile = {"Baseline", "Main", "Extended", "High"};

    /**
     * Fills mainFormat[0] from the main-prefixed fields and extraFormat[0] from the unprefixed
     * ones. Other slots keep whatever the Encode constructor put there. videoStandard is used only
     * to turn image size codes into width and height.
     */
    public static Encode binaryToEncode(ClassEncodeOption ceo, int videoStandard) {
        Encode encode = new Encode();

        encode.mainFormat[0] = new EncodeOption();
        encode.mainFormat[0].AudioEnable = (ceo.mainAudioEnable == 1);
        encode.mainFormat[0].VideoEnable = (ceo.mainVideoEnable == 1);
        // A code past the end of the table clamps to the last name, so 9 gives "AAC"; a negative
        // code gives "G.711A".
        if (ceo.mainAudioCompression >= 0) {
            encode.mainFormat[0].AudioCompression =
                    AudioCompression[ceo.mainAudioCompression >= AudioCompression.length
                            ? AudioCompression.length - 1 : ceo.mainAudioCompression];
        } else {
            encode.mainFormat[0].AudioCompression = AudioCompression[0];
        }
        if (ceo.mainEncodeMode >= 0) {
            encode.mainFormat[0].VideoCompression =
                    VideoCompression[ceo.mainEncodeMode >= VideoCompression.length
                            ? VideoCompression.length - 1 : ceo.mainEncodeMode];
        } else {
            encode.mainFormat[0].VideoCompression = VideoCompression[7];
        }
        // wh holds a width and height pair and is reused for the extra stream below.
        int[] wh = ResolutionTransform.GetWidthHeight(ceo.mainImageSize, videoStandard);
        encode.mainFormat[0].VideoWidth = wh[0];
        encode.mainFormat[0].VideoHeight = wh[1];
        // Only 0 means CBR; every other value is read as VBR.
        encode.mainFormat[0].VideoBitRateControl = ((ceo.mainBitRateControl == 0) ? "CBR" : "VBR");
        encode.mainFormat[0].VideoBitRate = ceo.mainusBitRate;
        encode.mainFormat[0].VideoFPS = ceo.mainFrames;
        // The interval value itself is not copied. Any value other than 0xFF gives two seconds of
        // frames, so 25 fps gives GOP 50, while 0xFF passes through as GOP 255.
        if (ceo.mainIFrameInterval != 0xFF) {
            encode.mainFormat[0].VideoGOP = ceo.mainFrames * 2;
        } else {
            encode.mainFormat[0].VideoGOP = ceo.mainIFrameInterval;
        }

        encode.mainFormat[0].VideoQuality = ceo.mainImgQlty;
        // A profile code outside 1 to 4 leaves VideoProfile as it was.
        if (ceo.mainProfile >= 1 && ceo.mainProfile < H264Profile.length + 1) {
            encode.mainFormat[0].VideoProfile = H264Profile[ceo.mainProfile - 1];
        }

        encode.extraFormat[0] = new EncodeOption();
        encode.extraFormat[0].AudioEnable = (ceo.AudioEnable == 1);
        encode.extraFormat[0].VideoEnable = (ceo.VideoEnable == 1);
        // Code 0 takes the else branch, which yields "G.711A", the same name index 0 would give.
        if (ceo.AudioCompression > 0) {
            encode.extraFormat[0].AudioCompression =
                    AudioCompression[ceo.AudioCompression >= AudioCompression.length
                            ? AudioCompression.length - 1 : ceo.AudioCompression];
        } else
            encode.extraFormat[0].AudioCompression = AudioCompression[0];
        if (ceo.EncodeMode >= 0) {
            encode.extraFormat[0].VideoCompression =
                    VideoCompression[ceo.EncodeMode >= VideoCompression.length
                            ? VideoCompression.length - 1 : ceo.EncodeMode];
        } else {
            encode.extraFormat[0].VideoCompression = VideoCompression[7];
        }
        wh = ResolutionTransform.GetWidthHeight(ceo.ImageSize, videoStandard);
        encode.extraFormat[0].VideoWidth = wh[0];
        encode.extraFormat[0].VideoHeight = wh[1];
        encode.extraFormat[0].VideoBitRateControl = ((ceo.BitRateControl == 0) ? "CBR" : "VBR");
        encode.extraFormat[0].VideoBitRate = ceo.usBitRate;
        encode.extraFormat[0].VideoFPS = ceo.Frames;
        if (ceo.IFrameInterval != 0xFF) {
            encode.extraFormat[0].VideoGOP = ceo.Frames * 2;
        } else {
            encode.extraFormat[0].VideoGOP = ceo.IFrameInterval;
        }
        encode.extraFormat[0].VideoQuality = ceo.ImgQlty;
        if (ceo.Profile >= 1 && ceo.Profile < H264Profile.length + 1) {
            encode.extraFormat[0].VideoProfile = H264Profile[ceo.Profile - 1];
        }

        return encode;
    }

    /**
     * Converts the elements in order with the same videoStandard; an empty array gives an empty
     * list.
     */
    public static List<Encode> binaryToEncodeList(ClassEncodeOption[] ceoArray, int videoStandard) {
        List<Encode> encodes = new ArrayList<Encode>();
        for (ClassEncodeOption ceo : ceoArray) {
            encodes.add(binaryToEncode(ceo, videoStandard));
        }
        return encodes;
    }

    /**
     * Reverses binaryToEncode for slot 0 of extraFormat and mainFormat. A name not found in a
     * table leaves the matching code field as ClassEncodeOption set it.
     */
    public static ClassEncodeOption encodeToBinary(Encode encode) {
        ClassEncodeOption ceo = new ClassEncodeOption();

        // 码流1
        for (int i = 0, count = AudioCompression.length; i < count; i++) {
            if (AudioCompression[i].equals(encode.extraFormat[0].AudioCompression)) {
                ceo.AudioCompression = (byte) i;
                break;
            }
        }
        ceo.AudioEnable = (byte) (encode.extraFormat[0].AudioEnable ? 1 : 0);

        // Any string other than "CBR", null included, is stored as 1, meaning VBR.
        ceo.BitRateControl =
                (byte) ("CBR".equals(encode.extraFormat[0].VideoBitRateControl) ? 0 : 1);
        for (int i = 0, count = VideoCompression.length; i < count; i++) {
            if (VideoCompression[i].equals(encode.extraFormat[0].VideoCompression)) {
                ceo.EncodeMode = (byte) i;
                break;
            }
        }
        // The byte cast wraps values above 127, so an FPS of 200 is stored as -56.
        ceo.Frames = (byte) encode.extraFormat[0].VideoFPS;
        // GOP is stored unchanged, so 255 survives a round trip, while binaryToEncode rebuilds any
        // other value from the frame count.
        ceo.IFrameInterval = encode.extraFormat[0].VideoGOP;
        ceo.ImageSize = (byte) (ResolutionTransform.getImageSize(encode.extraFormat[0].VideoWidth,
                encode.extraFormat[0].VideoHeight));
        ceo.ImgQlty = (byte) encode.extraFormat[0].VideoQuality;
        // A null profile is stored as 0; an unknown profile name leaves the field untouched.
        if (encode.extraFormat[0].VideoProfile != null) {
            for (int i = 0, count = H264Profile.length; i < count; i++) {
                if (H264Profile[i].equals(encode.extraFormat[0].VideoProfile)) {
                    ceo.Profile = (byte) (i + 1);
                    break;
                }
            }
        } else {
            ceo.Profile = (byte) 0;
        }
        ceo.usBitRate = encode.extraFormat[0].VideoBitRate;
        ceo.VideoEnable = (byte) (encode.extraFormat[0].VideoEnable ? 1 : 0);
        // Audio goes in bit 1 and video in bit 0, so both on gives 3, audio only gives 2 and video
        // only gives 1. It reads the two bytes set just above, so they must be assigned first.
        ceo.AVEnable = (byte) ((ceo.AudioEnable << 1) | ceo.VideoEnable);

        // 码流0
        for (int i = 0, count = AudioCompression.length; i < count; i++) {
            if (AudioCompression[i].equals(encode.mainFormat[0].AudioCompression)) {
                ceo.mainAudioCompression = (byte) i;
                break;
            }
        }
        ceo.mainAudioEnable = (byte) (encode.mainFormat[0].AudioEnable ? 1 : 0);

        ceo.mainBitRateControl =
                (byte) ("CBR".equals(encode.mainFormat[0].VideoBitRateControl) ? 0 : 1);
        for (int i = 0, count = VideoCompression.length; i < count; i++) {
            if (VideoCompression[i].equals(encode.mainFormat[0].VideoCompression)) {
                ceo.mainEncodeMode = (byte) i;
                break;
            }
        }
        ceo.mainFrames = (byte) encode.mainFormat[0].VideoFPS;
        ceo.mainIFrameInterval = encode.mainFormat[0].VideoGOP;
        ceo.mainImageSize = (byte) (ResolutionTransform.getImageSize(encode.mainFormat[0].VideoWidth,
                encode.mainFormat[0].VideoHeight));
        ceo.mainImgQlty = (byte) encode.mainFormat[0].VideoQuality;
        if (encode.mainFormat[0].VideoProfile != null) {
            for (int i = 0, count = H264Profile.length; i < count; i++) {
                if (H264Profile[i].equals(encode.mainFormat[0].VideoProfile)) {
                    ceo.mainProfile = (byte) (i + 1);
                    break;
                }
            }
        } else {
            ceo.mainProfile = (byte) 0;
        }

        ceo.mainusBitRate = encode.mainFormat[0].VideoBitRate;
        ceo.mainVideoEnable = (byte) (encode.mainFormat[0].VideoEnable ? 1 : 0);
        // Same packing as the extra stream: main audio in bit 1, main video in bit 0.
        ceo.mainAVEnable = (byte) ((ceo.mainAudioEnable << 1) | ceo.mainVideoEnable);
        return ceo;
    }

    /**
     * Patches an existing tree in place. json must hold an "Encode" object whose MainFormat,
     * ExtraFormat and SnapFormat arrays each have an element 0 with a "Video" object; otherwise
     * getJSONObject or getJSONArray throws JSONException.
     */
    public static void encodeToF5Json(Encode encode, JSONObject json) throws JSONException {
        // Reassigning the parameter changes only the local reference; the caller's tree still
        // receives the writes through the nested objects.
        json = json.getJSONObject("Encode");
        // The loop runs only for index 0, so the snap branch always runs, and snapFormat[0] must
        // be non-null.
        for (int i = 0; i < 1; i++) {
            EncodeManagerParser.parseEncodeF5(encode.mainFormat[i], json.getJSONArray("MainFormat")
                    .getJSONObject(i));

            EncodeManagerParser.parseEncodeF5(encode.extraFormat[i], json.getJSONArray("ExtraFormat")
                    .getJSONObject(i));

            if (i < 3) {
                EncodeManagerParser.parseEncodeF5(encode.snapFormat[i], json.getJSONArray("SnapFormat")
                        .getJSONObject(i));
            }
        }
    }

    /**
     * Returns a bare JSONObject when there is exactly one Encode and version is above 1. Otherwise
     * it returns a JSONArray, so version 1 with one element gives a one-element array, and an
     * empty list gives an empty array.
     */
    public static Object encodeToJSONArray(List<Encode> encodes, int version) throws JSONException {
        JSONArray jArray = null;
        Object object = null;
        if (encodes.size() == 1 && version > 1) {
            object = encodeToJSONObject(encodes.get(0));
        } else {
            jArray = new JSONArray();
            for (Encode encode : encodes) {
                jArray.put(encodeToJSONObject(encode));
            }
            object = jArray;
        }
        return object;
    }

    /**
     * Each format array is read at indices 0 to 2, so mainFormat, extraFormat and snapFormat each
     * need at least three slots.
     */
    public static JSONObject encodeToJSONObject(Encode encode) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject tempJArray;
        JSONArray mainJArray, extJArray, snapJArray;
        mainJArray = new JSONArray();
        extJArray = new JSONArray();
        snapJArray = new JSONArray();

        for (int i = 0; i < 3; i++) {
            tempJArray = new JSONObject();
            EncodeOption ent = encode.mainFormat[i];
            if (ent != null) {
                EncodeManagerParser.insertEncodeOption(tempJArray, ent);
            }
            // A null main or extra slot still adds an empty object, which keeps both arrays at
            // three positional entries.
            mainJArray.put(i, tempJArray);
        }

        for (int j = 0; j < 3; j++) {
            tempJArray = new JSONObject();
            EncodeOption ent = encode.extraFormat[j];
            if (ent != null) {
                EncodeManagerParser.insertEncodeOption(tempJArray, ent);
            }
            extJArray.put(j, tempJArray);
        }

        for (int k = 0; k < 3; k++) {
            tempJArray = new JSONObject();
            EncodeOption ent = encode.snapFormat[k];
            // Snap slots differ: a null slot adds nothing at its index.
            if (ent != null) {
                EncodeManagerParser.insertEncodeOption(tempJArray, ent);
                snapJArray.put(k, tempJArray);
            }
        }

        json.put("MainFormat", mainJArray);
        json.put("ExtraFormat", extJArray);
        json.put("SnapFormat", snapJArray);

        return json;
    }

    /**
     * Writes the two enable flags at the top level and puts the other fields, as they are, into
     * nested "Audio" and "Video" objects.
     */
    private static void insertEncodeOption(JSONObject json, EncodeOption e)
            throws JSONException {
        json.put("AudioEnable", e.AudioEnable);
        json.put("VideoEnable", e.VideoEnable);
        JSONObject audio = new JSONObject();
        audio.put("Bitrate", e.AudioBitRate);
        audio.put("Compression", e.AudioCompression);
        audio.put("Frequency", e.AudioFrequency);
        audio.put("Depth", e.AudioDepth);
        audio.put("PacketPeriod", e.AudioPacketPeriod);
        audio.put("Mode", e.AudioMode);
        audio.put("Pack", e.AudioPack);
        json.put("Audio", audio);

        JSONObject video = new JSONObject();
        video.put("Compression", e.VideoCompression);
        video.put("Width", e.VideoWidth);
        video.put("Height", e.VideoHeight);
        video.put("CustomResolutionName", e.VideoCustomResolutionName);
        video.put("BitRateControl", e.VideoBitRateControl);
        video.put("BitRate", e.VideoBitRate);
        video.put("Size", e.VideoSize);
        video.put("FPS", e.VideoFPS);
        // GOP is recomputed from FPS as in binaryToEncode, so 30 fps gives 60. When VideoGOP is
        // 255, the key is left out.
        if (e.VideoGOP != 255) {
            video.put("GOP", e.VideoFPS * 2);
        }
        video.put("QualityRange", e.VideoQualityRange);
        video.put("Quality", e.VideoQuality);
        video.put("Pack", e.VideoPack);
        video.put("Profile", e.VideoProfile);
        json.put("Video", video);
    }

    /**
     * Unlike insertEncodeOption, this writes the enable flags as 0/1 integers under AudioEn and
     * VideoEn. It overwrites only some video keys and leaves audio as found.
     */
    private static void parseEncodeF5(EncodeOption eo, JSONObject json) throws JSONException {
        json.put("AudioEn", eo.AudioEnable ? 1 : 0);
        json.put("VideoEn", eo.VideoEnable ? 1 : 0);

        JSONObject jo = json.getJSONObject("Video");
        jo.put("Compression", eo.VideoCompression);
        jo.put("Width", eo.VideoWidth);
        jo.put("Height", eo.VideoHeight);
        jo.put("FPS", eo.VideoFPS);
        jo.put("BitRateControl", eo.VideoBitRateControl);
        jo.put("Quality", eo.VideoQuality);
        jo.put("BitRate", eo.VideoBitRate);
        // The choice uses the GOP already in the JSON, not eo.VideoGOP: an existing 255 is kept,
        // and any other value becomes FPS * 2. getInt throws JSONException if the key is missing
        // or not numeric.
        int goplen = jo.getInt("GOP");
        if (goplen != 255) {
            jo.put("GOP", eo.VideoFPS * 2);
        }
    }
}
