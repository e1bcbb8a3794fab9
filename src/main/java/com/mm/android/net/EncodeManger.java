/*
 * Reads and writes a device's "Encode" configuration through AVNetSDK and loads its encode
 * capabilities into a SimpleEncodeAbility. getEncodeConfig loads the Encode list, then calls
 * getCapOption for the chosen stream (0 is main, anything else is extra). setEncodeConfig first
 * clamps that stream's frame rate and bit rate to the capabilities via checkEncod, then sends the
 * whole list. The caller owns the Encode list, and it is edited in place. Helpers convert between
 * encode-mode names and indexes, and check a user's permission.
 */
package com.mm.android.net;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;
import com.mm.android.manager.ResolutionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncodeManger {
    /**
     * The position in this array is the encode-mode code; getEncodeMode and getEncodeModeIndex
     * convert between code and name.
     */
    public static String[] ENCODE_MODE = { "MPEG4", "MS-MPEG4", "MPEG2", "MPEG1"
,"H.263", "MJPG", "FCC-MPEG4", "H.264" };
    
    public static int[] BITRATE = {1, 4, 9, 10, 20, 32, 48, 64, 80, 96, 128, 160,
        192, 224, 256, 384, 448, 512, 640, 768, 896 ,1024, 1280, 1536, 1792, 2048, 4096, 6144, 8192};
    
    public static String getEncodeMode(int encodeMode) {
        // An out-of-range code such as -1 or 8 gives null instead of throwing.
        if(encodeMode< 0 || encodeMode>=ENCODE_MODE.length) return null;
        return ENCODE_MODE[encodeMode];
    }
        
    public static int getEncodeModeIndex(String encodeModeStr) {
    	String encodeStr = "";
        for (int i = 0; i < ENCODE_MODE.length; i++) {
        	encodeStr = ENCODE_MODE[i];
			if (encodeStr.equals(encodeModeStr)) {
				return i;
			}
		}
        // A name that matches nothing, including null, gives 0, the same index as "MPEG4", so a
        // caller cannot tell a miss from a match.
        return 0;        
    }
    public static int getPositionByString(List<String> stringList,
            String string) {
        for (int i = 0; i < stringList.size(); i++) {
            if (string.equals(stringList.get(i))) {
                return i;
            }
        }
        // No match returns 0, the first position, rather than a not-found marker.
        return 0;
    }
    
    /**
     * Clamps a frame rate into the range set by the first and last entries of a non-empty
     * ascending list of numeric strings, such as getFreamRate builds; with "1".."25", 30 becomes
     * 25 and 0 becomes 1.
     */
    private static int checkFreamRate(int freamRate, List<String> FreamRateList) {
    	int minFreamRate = Integer.valueOf(FreamRateList.get(0));
    	int maxFreamRate = Integer.valueOf(FreamRateList.get(FreamRateList.size()-1));
    	if(freamRate < minFreamRate) return minFreamRate;
    	if(freamRate > maxFreamRate) return maxFreamRate;
    	return freamRate;
	}
    
    /**
     * Edits, in place, the main (streamType 0) or extra format of the Encode that is sent for the
     * channel: entry 0 on NVR devices, else the channel's entry, as FreamSettingView edits it;
     * nothing changes if the capability query fails.
     */
    private static void checkEncod(AV_HANDLE avHandle, int channelId, int streamType , List<Encode> encodeArray){
    	SimpleEncodeAbility simpleEncodeAbility = new SimpleEncodeAbility();
    	if(getCapOption(avHandle, channelId, streamType , encodeArray, simpleEncodeAbility)){
    		EncodeOption encodeOption = null;
    		int index = ((CDevice) avHandle).getDevInfo().szDevType.contains("NVR") ? 0 : channelId;
    		if (streamType == 0) {
    			encodeOption = encodeArray.get(index).mainFormat[0];
    		}else {
    			encodeOption = encodeArray.get(index).extraFormat[0];
    		}    		
    		// Only frame rate and bit rate are changed; resolution and the other fields are left
    		// as they are.
    		encodeOption.VideoFPS = checkFreamRate(encodeOption.VideoFPS, simpleEncodeAbility.freamRate);
    		int bitRate = encodeOption.VideoBitRate ;
    		// Bit rate is clamped to [minBitRate, maxBitRate]; with a range of 64..4096, 8192
    		// becomes 4096.
    		if(bitRate > simpleEncodeAbility.maxBitRate){
    			bitRate = simpleEncodeAbility.maxBitRate;
    		}
    		if(bitRate < simpleEncodeAbility.minBitRate){
    			bitRate = simpleEncodeAbility.minBitRate;
    		}
    		encodeOption.VideoBitRate = bitRate;
    	}
    }
    
	public static final boolean getEncodeConfig(AV_HANDLE avHandle, int channel,int streamType,
			SimpleEncodeAbility simpleEncodeAbility ,List<Encode> encodeSource) {
    	// only NVR devices take a per-channel query
    	int channelId = ((CDevice) avHandle).getDevInfo().szDevType.contains("NVR") ? channel : -1;
    	boolean res = false;// false: error
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
		in.nChannelID = channelId;
		in.strCfgName = "Encode";
		// If the read fails, encodeSource is left untouched and false is returned.
		if (AVNetSDK.AV_GetNewDeviceConfigEx(avHandle, in, out)) {
			encodeSource.clear();
			encodeSource.addAll((List) out.retBuffer);
			// The capability query uses channel as given, even for non-NVR devices; if it fails,
			// encodeSource already holds the new list while false is returned.
			res = getCapOption(avHandle, channel , streamType , encodeSource, simpleEncodeAbility);			
		}
		return res;
	}
	
	public static boolean getCapOption(AV_HANDLE avHandle, int channelId, int streamType,
			List<Encode> encodeSource, SimpleEncodeAbility simpleEncodeAbility) {
		AV_IN_ConfigCaps in = new AV_IN_ConfigCaps();
		AV_OUT_ConfigCaps out = new AV_OUT_ConfigCaps();
		in.channelId = channelId;
		in.encodeArray = encodeSource;
		// Capabilities are computed for the given Encode list, and only the first returned entry
		// with its first main or extra format is used.
		if (AVNetSDK.AV_GetConfigCaps(avHandle, in, out)) {
			EncodeCapOption encodeCapOption = null;
			List<EncodeCapabilities> encodeCapabilitieList = out.Capabilities;
			if (streamType == 0) {
				encodeCapOption = encodeCapabilitieList.get(0).mainFormat[0];
			} else {
				encodeCapOption = encodeCapabilitieList.get(0).extraFormat[0];
			}
			// 分辨率排序
			if (encodeCapOption.VideoResolutionTypes != null
					&& encodeCapOption.VideoResolutionTypes.size() > 0) {
				ResolutionComparator resolutionComparator = new ResolutionComparator();
				// Sorts the device's resolution list in place, so the resolutions handed to the
				// caller are the same list, now ordered.
				Collections.sort(encodeCapOption.VideoResolutionTypes,
						resolutionComparator);
			}
			simpleEncodeAbility.resolutions = encodeCapOption.VideoResolutionTypes;
			// FPSMax becomes the choices "1".."FPSMax"; a value of 25 gives 25 strings.
			simpleEncodeAbility.freamRate = getFreamRate(encodeCapOption.FPSMax);
			simpleEncodeAbility.minBitRate = encodeCapOption.BitRateMin;
			simpleEncodeAbility.maxBitRate= encodeCapOption.BitRateMax;
			return true;
		}
		// On failure, simpleEncodeAbility keeps whatever values it already had.
		return false;
	}

	private static List<String> getFreamRate(int fPSMax) {
		List<String> freamRateList= new ArrayList<String>();
		// An FPSMax of 0 or less gives an empty list.
		for (int i = 1; i < fPSMax+1; i++) {
			freamRateList.add(String.valueOf(i));
		}
		return freamRateList;
	}
	
	public static boolean setEncodeConfig(AV_HANDLE avHandle, int channel ,int streamType,
			List<Encode> encodeDest) {
		// Clamping runs before the write so the device receives values inside its reported
		// capabilities; it costs an extra capability query.
		checkEncod(avHandle, channel , streamType , encodeDest);
		AV_IN_NewConfigEx in = new AV_IN_NewConfigEx();
		AV_OUT_NewConfigEx out = new AV_OUT_NewConfigEx();
		// Unlike getEncodeConfig, the channel is sent as given, without the -1 used for non-NVR
		// reads.
		in.nChannelID = channel;
		in.strCfgName = "Encode";
		in.setBuffer = encodeDest;
		boolean res = AVNetSDK.AV_SetNewDeviceConfigEx(avHandle, in, out);
		return res;
	}
	
	public static final int querryUserInfo(AV_HANDLE avHandle, AuthType authTpe) {
		// Returns 0 when the query succeeds and permission is granted.
		int res = 0;// 0: no error
		AV_IN_QueryUserInfo in = new AV_IN_QueryUserInfo();
		in.authTpe = authTpe;
		AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
		if (AVNetSDK.AV_QuerryUserInfo(avHandle, in, out)) {
			if (out.bHasPermission == false) {
				res = AVNetSDK.AV_NO_PERMISSION;
			}
		} else {
			// Only a failed query is recorded as the SDK's last error; a denied permission is just
			// returned.
			res = AVNetSDK.AV_NET_WAIT_TIMEOUT;
			CManager.instance().setLastError(res);
		}
		return res;
	}
}
