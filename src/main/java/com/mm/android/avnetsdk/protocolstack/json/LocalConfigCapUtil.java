/*
 * Static helpers that turn device capability bitmasks and encode settings into display names and
 * numeric limits. Encode and resolution masks are decoded against the ECNAME and RSNAME tables,
 * with bit n selecting entry n, while some device type strings take their resolution set from the
 * keys of a map indexed like RSNAME. getMaxFrame estimates the highest frame rate a channel can
 * still use: it sums the pixel-rate cost of the other streams in the channel's split group, using
 * GetFramePerSec, and divides the remaining capacity by the channel's own pixel count.
 * GetImageBitRate derives a low and high bit rate from pixel count and frame rate, then rounds
 * them with log2i and Round_x. Every method is static and reads only its arguments and the
 * constant tables.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalConfigCapUtil {
    /**
     * Bit i of an encode mask selects ECNAME[i]. Index 7 ("H.264") is refined further by
     * getEncodeModeStr.
     */
    private static final String ECNAME[] = new String[]{"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPG", "FCC-MPEG4", "H.264"};
    private static final int IFRAME_PFRAME_QUOTIENT = 3;
    private static final int MAX_CIF_PFRAME_SIZE = 40;
    private static final int MIN_CIF_PFRAME_SIZE = 7;
    /**
     * Each index is both a bit position in a resolution mask and a key in the resolution maps.
     * With 30 entries, masks use bits 0 to 29 of an int.
     */
    private static final String RSNAME[] = new String[]{"D1", "HD1", "2CIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "SVGA", "XVGA", "WXGA", "SXGA", "WSXGA", "UXGA", "WUXGA", "LFT", "720P", "1080P", "1_3M", "2M", "5M", "3M", "5_0M", "1_2M", "1408*1024", "8M", "5_1M(2560*1920)", "960H", "960*720"};

    /**
     * Maps a frame index i to frames per second, with k choosing the table. When j is 5 or more, i
     * is returned unchanged. With k 0, indexes 0 to 2 give 1 to 3 and 3, 4 and 5 give 6, 12 and
     * 25. With k 1, the values run 1, 2, 4, 7, 15, 20, 30 for indexes 0 to 6. Any other index,
     * including a negative one, gives 1. Example: i 4, j 0, k 1 returns 15.
     */
    private static int GetFramePerSec(int i, int j, int k) {
        if (j >= 5)
            return i;
        if (k == 0) {
            if (i >= 0 && i <= 2)
                return i + 1;
            switch (i) {
                default:
                    return 1;

                case 3: // '\003'
                    return 6;

                case 4: // '\004'
                    return 12;

                case 5: // '\005'
                    return 25;
            }
        }
        // Any k other than 0 or 1 reaches this line and gets 1.
        if (1 != k)
            return 1;
        switch (i) {
            default:
                return 1;

            case 0: // '\0'
            case 1: // '\001'
                return i + 1;

            case 2: // '\002'
                return 4;

            case 3: // '\003'
                return 7;

            case 4: // '\004'
                return 15;

            case 5: // '\005'
                return 20;

            case 6: // '\006'
                return 30;
        }
    }

    /**
     * Returns {low, high} rates for resolution imageSize at frame rate frameRate. Example with flag
     * false, frameRate = 25: gopFrames = 50 and gopCost = 52*25*7 = 9100. "H.264H" lowers that to
     * 6500 and "MJPG" raises it to 27300.
     */
    public static int[] GetImageBitRate(int imageSize, int frameRate, int iFrameInterval, int videoStandard, String encodeMode, boolean flag) {
        int gopCost;
        int gopFrames;
        if (iFrameInterval < 1)
            iFrameInterval = 1;
        int range[];
        if (flag) {
            gopFrames = 50;
        } else {
            // When twice the rate exceeds 149 (frameRate >= 75), gopFrames falls back to 50, the
            // same value used when flag is set.
            gopFrames = frameRate * 2;
            if (gopFrames > 149)
                gopFrames = 50;
        }
        gopCost = (gopFrames + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MIN_CIF_PFRAME_SIZE;
        if (encodeMode != null) {
            if (encodeMode.equals("H.264H"))
                gopCost = (gopCost * 5) / 7;
            else if (encodeMode.equals("MJPG"))
                gopCost = (gopFrames + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MIN_CIF_PFRAME_SIZE * 3;
        }
        range = new int[2];
        long pixelCount = ResolutionTransform.getPixelCount(imageSize, videoStandard);
        // pixelCount is a long, so the product is taken in long and gopCost times the pixel count
        // cannot overflow int before the divisions.
        long rate = gopCost * pixelCount / gopFrames / 101376;
        range[0] = (int) rate;
        // Rounds to the nearest multiple of a quarter of the highest power of two not above rate.
        // Example: rate 37, log2i 5, step 32 / 4 = 8, result 40. The guard is needed because below
        // 4 that step is 0 and Round_x would divide by zero.
        if (rate >= 4)
            range[0] = (int) Round_x(range[0], (1 << log2i((int) rate)) / 4);

        // The upper bound uses MAX_CIF_PFRAME_SIZE (40) in place of MIN_CIF_PFRAME_SIZE (7) and
        // ignores the encode mode.
        rate = pixelCount * ((gopFrames + IFRAME_PFRAME_QUOTIENT - 1) * frameRate * MAX_CIF_PFRAME_SIZE) / gopFrames / 101376;
        range[1] = (int) rate;
        if (rate >= 4)
            range[1] = (int) Round_x(range[1], (1 << log2i((int) rate)) / 4);
        return range;
    }

    /**
     * Returns ECNAME names in table order for each set bit of num. Bits 8 and above are ignored,
     * and 0 gives an empty list. Example: 0x81 gives "MPEG4" and "H.264".
     */
    public static List<String> getBaseEncode(int num) {
        List list = null;
        list = new ArrayList();
        int l = ECNAME.length;
        for (int i1 = 0; i1 < l; i1++) {
            if ((num & (1 << i1)) != 0) {
                list.add(ECNAME[i1]);
            }
        }
        return list;
    }

    /**
     * Maps an H.264 profile name to a mode string. Null and "Main" both give plain "H.264", and
     * any other unlisted string gives null.
     */
    private static String getEncodeModeEx(String com) {
        String s = null;
        if (com == null) {
            s = "H.264";
        } else if (com.equals("Baseline")) {
            s = "H.264B";
        } else if (com.equals("Main")) {
            s = "H.264";
        } else if (com.equals("Extended")) {
            s = "H.264E";
        } else if (com.equals("High")) {
            s = "H.264H";
        }
        return s;
    }

    /**
     * i indexes ECNAME directly, so a value outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     * For 7 the profile s picks the variant, for example "High" gives "H.264H", which
     * GetImageBitRate treats specially.
     */
    public static String getEncodeModeStr(int i, String s) {
        String s1;
        s1 = ECNAME[i];
        s1 = i == 7 ? getEncodeModeEx(s) : s1;
        return s1;
    }

    public static List<String> getMainResolutionType(int num, String s,
                                                     HashMap<Integer, Integer> hashmap) {
        List list = new ArrayList();

        // With "DH_DVR_N51" the map is read without a null check, so it must be non-null. With
        // "DH_DVR_N5" a null map falls through to the bitmask branch. A null s throws
        // NullPointerException.
        if (s.equals("DH_DVR_N51")|| (s.equals("DH_DVR_N5") && (hashmap!=null))) {
            for (int j = 0; j < RSNAME.length; j++) {
                if (hashmap.containsKey(Integer.valueOf(j))){
                    list.add(RSNAME[j]);
                }
            }

        } else {
            for (int k = 0; k < RSNAME.length; k++) {
                if ((num & (1 << k)) != 0){
                    list.add(RSNAME[k]);
                }
            }
        }
        return list;
    }

    /**
     * resolution is the channel's sub-stream ImageSize when flag is set and its mainImageSize
     * otherwise, so channel must index encodeOption. The result stays 25 for resolutionType 3 or
     * any unhandled type, and also when the channel's group is never reached by the loops.
     */
    public static int getMaxFrame(int capFps, int splitType, int videoStandard, int encodeType, String devType, int resolutionType, int channel, ClassEncodeOption encodeOption[],boolean flag,ClassPrevideoCapture[] previdocap) {
        byte resolution=-1;
        if (flag)
        {
            resolution=encodeOption[channel].ImageSize;
        }
        else{
            resolution=encodeOption[channel].mainImageSize;

        }
        // Channels form consecutive blocks of splitType entries, and the channel's group is
        // channel / splitType. A splitType of 0 throws ArithmeticException in cases 0 to 2.
        int splitNum = encodeOption.length;
        int splitGrp;
        int maxFrame = 25;
        int tmpFrameCap = 0;
        int fps2 = 25;
        switch (resolutionType) {
            case 0:// '\0'
            case 1:// '\001'
                splitGrp = channel / splitType;
                // Only group splitGrp is processed. Example: splitType 4 and channel 6 give group
                // 1, which covers entries 4 to 7. If splitNum / splitType is not above splitGrp,
                // maxFrame keeps its default.
                for (int i = 0; i < splitNum / splitType; i++) {
                    if (i != splitGrp){
                        continue;
                    }
                    int capTemp = 0;
                    for (int j = 0; j < splitType; j++) {
                        byte mResolution = encodeOption[i * splitType + j].mainImageSize;
                        byte mFps = encodeOption[i * splitType + j].mainFrames;
                        byte sResolution = encodeOption[i * splitType + j].ImageSize;
                        byte sFps = encodeOption[i * splitType + j].Frames;
                        // With flag, every channel's main stream counts, plus the enabled sub
                        // streams of the other channels, leaving out the sub stream being sized.
                        // Without flag the roles swap: all sub streams count, plus the enabled
                        // main streams of the other channels.
                        if (flag) {
                            int nFps = GetFramePerSec(mFps, encodeType, videoStandard);
                            capTemp += nFps * ResolutionTransform.getPixelCount(mResolution, videoStandard);
                            if ((encodeOption[i * splitType + j].VideoEnable == 1) && ((i * splitType + j) != channel)) {
                                nFps = GetFramePerSec(sFps, encodeType, videoStandard);
                                capTemp += nFps * ResolutionTransform.getPixelCount(sResolution, videoStandard);
                            }
                        }else{
                            int nFps = GetFramePerSec(sFps, encodeType, videoStandard);
                            capTemp += nFps * ResolutionTransform.getPixelCount(sResolution, videoStandard);
                            if ((encodeOption[i * splitType + j].mainVideoEnable == 1) && ((i * splitType + j) != channel)) {
                                nFps = GetFramePerSec(mFps, encodeType, videoStandard);
                                capTemp += nFps * ResolutionTransform.getPixelCount(mResolution, videoStandard);
                            }
                        }
                    }
                    // The leftover capacity may be negative, which carries through to the result.
                    // The cap is 25, or 30 when videoStandard is 1. Example: capFps 1000, capTemp
                    // 600 and pixel count 10 give 40, which is capped to 25 or 30. A pixel count
                    // of 0 throws ArithmeticException.
                    fps2 = (capFps - capTemp) / ResolutionTransform.getPixelCount(resolution, videoStandard);
                    tmpFrameCap = 25;
                    if (1 == videoStandard) {
                        tmpFrameCap = 30;
                    }
                    if (fps2 <= tmpFrameCap) {
                        maxFrame = fps2;
                    } else {
                        maxFrame = tmpFrameCap;
                    }
                }

                break;
            case 2:
                splitGrp = channel / splitType;
                for (int n = 0; n < (splitNum / splitType); n++) {
                    if (n == splitGrp) {
                        // Here capacity is the group's total main-stream cost, and capFps plays no
                        // part. The other channels' sub-stream costs are subtracted before
                        // dividing by the channel's pixel count.
                        int mainCap = 0;
                        int exceptMainCap = 0;
                        for (int m = 0; m < splitType; m++) {
                            byte mResolution = encodeOption[n * splitType + m].mainImageSize;
                            int mFps = GetFramePerSec(encodeOption[n * splitType + m].mainFrames, encodeType, videoStandard);
                            mainCap += ResolutionTransform.getPixelCount(mResolution, videoStandard) * mFps;
                            if ((n * splitType + m) != channel) {
                                byte sResolution = encodeOption[n * splitType + m].ImageSize;
                                int sFps = GetFramePerSec(encodeOption[n * splitType + m].Frames, encodeType, videoStandard);
                                exceptMainCap += ResolutionTransform.getPixelCount(sResolution, videoStandard) * sFps;
                            }
                        }
                        fps2 = (mainCap - exceptMainCap) / ResolutionTransform.getPixelCount(resolution, videoStandard);
                        tmpFrameCap = 25;
                        if (1 == videoStandard) {
                            tmpFrameCap = 30;
                        }
                        if (fps2 <= tmpFrameCap) {
                            maxFrame = fps2;
                        } else {
                            maxFrame = tmpFrameCap;
                        }
                    }
                }
                break;
            case 4:
                // Takes iFrameCaps from the entry whose iCifCaps equals resolution, with the last
                // match winning. If nothing matches the result is 0, not 25. Under videoStandard 0
                // the result is capped at 25. A null or empty array leaves the default of 25.
                if(previdocap!=null&&previdocap.length>0)
                {
                    tmpFrameCap=0;
                    for(int t=0;t<previdocap.length;t++) {
                        if(previdocap[t].iCifCaps==resolution)
                            tmpFrameCap=previdocap[t].iFrameCaps;
                    }
                    if(videoStandard==0) {
                        if (tmpFrameCap > 25) {
                            tmpFrameCap = 25;
                        }
                    }
                    maxFrame=tmpFrameCap;

                }
                break;
            default:
                break;
        }
        return maxFrame;
    }

    /**
     * Starts from 25. With flag, "DH_DVR_N51" and "DH_DVR_N5" read the map value for
     * resolutionType, and "DHIPC" searches capture by resolutionType. Without flag only "DHIPC" is
     * handled, and it matches against k. Every other device string returns 25.
     */
    public static int getSpecialMaxFrame(String s, int i, ClassPrevideoCapture[] capture, int j,
                                         int k, int l,int resolutionType,boolean flag, HashMap<Integer, Integer> hashmap) {

        int framecap = 25;
        if(flag)
        {
            if (s.equals("DH_DVR_N51") || s.equals("DH_DVR_N5")) {

                if (hashmap!= null&& hashmap.containsKey(resolutionType)) {
                    int value = hashmap.get(resolutionType).intValue();
                    // For "DH_DVR_N51" with i 8 or 16 and k from 0 to 2, the map value is capped
                    // at l. Example: value 30 and l 25 give 25.
                    if(s.equals("DH_DVR_N51")&&((i==8)||(i==16))&&(k>=0&&k<=2))
                    {
                        if(value<=l)
                            framecap=value;
                        else
                            framecap=l;

                    }
                    else{
                        framecap=value;
                    }
                }
                return framecap;

            }
            else if(s.equals("DHIPC")){
                // The last entry whose iCifCaps matches wins. Unlike case 4 of getMaxFrame, no
                // match keeps 25 here. When j is 0 the result is capped at 25.
                if (capture != null && capture.length > 0) {
                    for (int n = 0; n < capture.length; n++) {
                        if (capture[n].iCifCaps == resolutionType)
                            framecap = capture[n].iFrameCaps;

                    }
                    if (j == 0) {
                        if (framecap > 25) {
                            framecap = 25;
                        }
                    }
                }
                return framecap;
            }
            return framecap;
        }
        else
        {
            if(s.equals("DHIPC")) {
                if (capture != null && capture.length > 0) {
                    for (int n = 0; n < capture.length; n++) {
                        if (capture[n].iCifCaps == k)
                            framecap = capture[n].iFrameCaps;

                    }
                    if (j == 0) {
                        if (framecap > 25) {
                            framecap = 25;
                        }
                    }
                }
                return framecap;
            }
        }
        return framecap;
    }
    public static List<String> getSubResolutionType(int num[], int k, int resolutionContent,
                                                    int videoStandard, String devType, HashMap<Integer, Integer> hashmap) {

        List list = new ArrayList();
        // For these device types hashmap must be non-null, and the mask array is not read.
        if (devType.equals("DH_DVR_N51")||devType.equals("DH_DVR_N5")) {
            for (int j = 0; j < RSNAME.length; j++) {
                if (hashmap.containsKey(Integer.valueOf(j))) {
                    list.add(RSNAME[j]);
                }
            }
        } else {
            // k must be a valid index into num, because it selects the mask before any other check
            // on k.
            int l = num[k];

            for (int k1 = 0; k1 < RSNAME.length; k1++) {
                // With resolutionContent 2 and a non-null map, a bit also needs a map entry whose
                // value is nonzero. Example: map {3:0, 4:25} with bits 3 and 4 set keeps only
                // "QCIF".
                if ((l & (1 << k1)) != 0
                        && (resolutionContent != 2 || hashmap == null || (hashmap.containsKey(Integer
                        .valueOf(k1))
                        && hashmap.get(Integer.valueOf(k1)).intValue() != 0))) {
                    // For content 3 or "DHIPC", k also serves as a resolution index, and a name is
                    // kept only if its getPixelCount does not exceed that of k.
                    if ((resolutionContent == 3 || devType
                            .equals("DHIPC")) && k < RSNAME.length) {
                        int k2 = ResolutionTransform.getPixelCount(k, videoStandard);
                        int l2 = ResolutionTransform.getPixelCount(k1, videoStandard);
                        if (l2 <= k2) {
                            list.add(RSNAME[k1]);
                        }
                    } else {
                        list.add(RSNAME[k1]);
                    }
                }
            }

        }
        return list;
    }

    // Index of the highest set bit; 0 for 0.
    private static int log2i(int i) {
        return i != 0 ? 31 - Integer.numberOfLeadingZeros(i) : 0;
    }

    /**
     * Rounds i to the nearest multiple of j, moving up when the remainder is at least j / 2.
     * Example: 37 with 8 gives 40 and 35 with 8 gives 32. A j of 0 throws ArithmeticException.
     */
    private static int Round_x(int i, int j) {
        int l;
        l = i % j;
        l = l < j / 2 ? -l : j - l;
        i += l;
        return i;
    }
}
