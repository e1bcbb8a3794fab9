/*
 * Wraps INetSDK configuration calls in boolean methods that take a login handle plus an input and
 * an output parameter object, and write an error code into the output object on failure.
 * getNewDevConfig and setNewDevConfig pass text configuration through a 30 KB char buffer: reads
 * fetch and then parse, and writes pack and then send. getChannelConfig chains four reads: a
 * system-attribute read through AVNewNetSDK.AV_GetDevConfig, a function-enable query, an "Encode"
 * read and an encode-capability read. calcEncodeCap turns the encode settings and capability
 * object that getChannelConfig returns into EncodeCapabilities. Device requests pass a 5000 ms
 * wait time.
 */
package com.mm.android.avnewnetsdk;

import com.company.NetSDK.CFG_DSPENCODECAP_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_DSP_ENCODECAP;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapOption;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.LocalConfigCapUtil;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

public class ConfigManager {
	private static ConfigManager mConfigManager;
	private static final int mWaitTime = 5000;
	/**
	 * 30720 chars. The same constant is passed as the buffer length, so the array and the length
	 * the SDK is told always agree.
	 */
	private static final int mBufferLen = 1024 * 30;
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static ConfigManager instance(){
		if (mConfigManager == null) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}
	
	/**
	 * The caller must allocate outParams.outData, which the SDK fills. On failure the code from
	 * INetSDK.GetLastError goes into nErrorCode; on success nErrorCode is left as it was.
	 */
	public boolean getDevConfig(long loginHandle, AV_IN_GetDevConfig inParams, AV_OUT_GetDevConfig outParams){
		Integer error = new Integer(0);
		if (!INetSDK.GetDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, outParams.outData, error, mWaitTime)) {
			outParams.nErrorCode = INetSDK.GetLastError();
			return false;
		}
		return true;
    }
	
	/**
	 * Fetches the text configuration into szBuffer, then ParseData fills the caller's outData.
	 * That object must already exist with the type that matches nStrCommand, as getChannelConfig
	 * does with CFG_DSPENCODECAP_INFO.
	 */
	public boolean getNewDevConfig(long loginHandle, AV_IN_GetNewDevConfig inParams, AV_OUT_GetNewDevConfig outParams){
		Integer error = new Integer(0);
		char[] szBuffer = new char[mBufferLen];
		
		if (!INetSDK.GetNewDevConfig(loginHandle, inParams.nStrCommand, inParams.nChannelID, szBuffer, mBufferLen, error, mWaitTime)){
		    outParams.nErrorCode = INetSDK.GetLastError();
		    return false;
		}
		
		if (!INetSDK.ParseData(inParams.nStrCommand, szBuffer, outParams.outData, null)){
			// -1 marks a local parse failure, as opposed to an SDK error code from the fetch.
			outParams.nErrorCode = -1;
			return false;
		}
		return true;
	}
	
	/**
	 * Works in the reverse order of getNewDevConfig. PacketData serialises nCommandObject into the
	 * buffer first, and a packing failure returns -1 without any device request.
	 */
	public boolean setNewDevConfig(long loginHandle, AV_IN_SetNewDevConfig inParams, AV_OUT_SetNewDevConfig outParams){
		Integer error = new Integer(0);
		Integer restart = new Integer(0);
		char[] szBuffer = new char[mBufferLen];
		
		if (!INetSDK.PacketData(inParams.nCommand, inParams.nCommandObject, szBuffer, mBufferLen)){
			outParams.nErrorCode = -1;
		    return false;
		}
		
		if (!INetSDK.SetNewDevConfig(loginHandle, inParams.nCommand, inParams.nChannelID, szBuffer, mBufferLen, error, restart, mWaitTime)){
		    outParams.nErrorCode = INetSDK.GetLastError();
		    return false;
		}
		
		return true;
	}
	
	/**
	 * Fills nVideoStandard, nEncode and nEncodeCaps only on success. nEncodeCaps holds a
	 * CFG_DSPENCODECAP_INFO on the threeProDev path and an SDKDEV_DSP_ENCODECAP otherwise, which
	 * is why calcEncodeCap accepts an Object.
	 */
	public boolean getChannelConfig(long loginHandle, AV_IN_GetChannelConfig inParams, AV_OUT_GetChannelConfig outParams){
		AV_IN_GetDevConfig deviceCFGInParams = new AV_IN_GetDevConfig();
		// Command 1 on channel 0 reads device-wide attributes. The one-element array and its
		// element must exist before the call because the SDK fills them in place.
		deviceCFGInParams.nCommand = 1;
		deviceCFGInParams.nChannelID = 0;
		AV_OUT_GetDevConfig deviceCFGOutParams = new AV_OUT_GetDevConfig();
		deviceCFGOutParams.outData = new SDKDEV_SYSTEM_ATTR_CFG[1];
		deviceCFGOutParams.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();
		
		boolean nRet = AVNewNetSDK.AV_GetDevConfig(loginHandle, deviceCFGInParams, deviceCFGOutParams);
		if (!nRet) {
			outParams.nErrorCode = deviceCFGOutParams.nErrorCode;
			return false;
		} 
		int videoStandard = ((SDKDEV_SYSTEM_ATTR_CFG)deviceCFGOutParams.outData[0]).byVideoStandard;
        
		SDK_DEV_ENABLE_INFO stQuery = new SDK_DEV_ENABLE_INFO();
	    boolean threeProDev = false;
	    // If this query fails, threeProDev stays false and the method goes straight to the
	    // QueryDevState path.
	    if (INetSDK.QuerySystemInfo(loginHandle, 26, stQuery, mWaitTime)) {
	        threeProDev = stQuery.IsFucEnable[30] == 0 ? false : true;
	    }
		
		Integer error = new Integer(0);
		char[] szBuffer = new char[mBufferLen];
		// Unlike the capability read, the "Encode" read uses the requested channel.
		if (!INetSDK.GetNewDevConfig(loginHandle, "Encode", inParams.nChannelID, szBuffer, mBufferLen, error, mWaitTime)){
		    outParams.nErrorCode = INetSDK.GetLastError();
		    return false;
		}
		CFG_ENCODE_INFO encodeInfo = new CFG_ENCODE_INFO();
		if (!INetSDK.ParseData("Encode", szBuffer, encodeInfo, null)){
			outParams.nErrorCode = -1;
			return false;
		}
		
		SDKDEV_DSP_ENCODECAP stDspInfo = new SDKDEV_DSP_ENCODECAP();
		// A failed CFG_CMD_HDVR_DSP read does not end the method. Control falls through to
		// QueryDevState, so the threeProDev path can still succeed with the other capability type.
		if(threeProDev){
			AV_IN_GetNewDevConfig dspInParams = new AV_IN_GetNewDevConfig();
			dspInParams.nStrCommand = FinalVar.CFG_CMD_HDVR_DSP;
			dspInParams.nChannelID = inParams.nChannelID;
			AV_OUT_GetNewDevConfig dspOutParams = new AV_OUT_GetNewDevConfig();
			dspOutParams.outData = new CFG_DSPENCODECAP_INFO();
			if(AVNewNetSDK.AV_GetNewDevConfig(loginHandle, dspInParams, dspOutParams)){
				CFG_DSPENCODECAP_INFO stDspInfo1 = (CFG_DSPENCODECAP_INFO)dspOutParams.outData;
				outParams.nVideoStandard = videoStandard;
				outParams.nEncode = encodeInfo;
				outParams.nEncodeCaps = stDspInfo1;
				return true;
			}
		}
		
		// Query type 17 fills stDspInfo in place. Its failure reports -1, not GetLastError.
		boolean bRet = INetSDK.QueryDevState(loginHandle,
				17, stDspInfo, mWaitTime);
		
        if (!bRet)
        {
        	outParams.nErrorCode = -1;
			return false;
        }else{
        	outParams.nVideoStandard = videoStandard;
			outParams.nEncode = encodeInfo;
			outParams.nEncodeCaps = stDspInfo;
			return true;
        }
	}
	
	/**
	 * Fills only index 0 of mainFormat and extraFormat. Any dspCpas that is not an
	 * SDKDEV_DSP_ENCODECAP is cast to CFG_DSPENCODECAP_INFO, so another type throws
	 * ClassCastException.
	 */
	public EncodeCapabilities calcEncodeCap(CFG_ENCODE_INFO encode, Object dspCpas, VideoStandar videoStandard){
		EncodeCapabilities capabilities = new EncodeCapabilities();
		
		if(dspCpas instanceof SDKDEV_DSP_ENCODECAP){
			capabilities.mainFormat[0] = new EncodeCapOption();
			capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(((SDKDEV_DSP_ENCODECAP)dspCpas).dwEncodeModeMask);
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(((SDKDEV_DSP_ENCODECAP)dspCpas).dwImageSizeMask);
			// The current main-stream width and height are turned into an index into
			// dwImageSizeMask_Assi. As a result, the extra-stream resolution list depends on the
			// main stream's present resolution.
			int resolutionIndex = LocalConfigCapUtil.resolutionInttoSize(encode.stuMainStream[0].stuVideoFormat.nWidth, encode.stuMainStream[0].stuVideoFormat.nHeight, videoStandard);
			int imageSizeMaskAssi = ((SDKDEV_DSP_ENCODECAP)dspCpas).dwImageSizeMask_Assi[resolutionIndex];
			capabilities.extraFormat[0] = new EncodeCapOption();
			capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(((SDKDEV_DSP_ENCODECAP)dspCpas).dwEncodeModeMask);
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(imageSizeMaskAssi);
		}else{
			capabilities.mainFormat[0] = new EncodeCapOption();
			capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(((CFG_DSPENCODECAP_INFO)dspCpas).dwEncodeModeMask);
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(((CFG_DSPENCODECAP_INFO)dspCpas).dwImageSizeMask);
			int resolutionIndex = LocalConfigCapUtil.resolutionInttoSize(encode.stuMainStream[0].stuVideoFormat.nWidth, encode.stuMainStream[0].stuVideoFormat.nHeight, videoStandard);
			int imageSizeMaskAssi = ((CFG_DSPENCODECAP_INFO)dspCpas).dwImageSizeMask_Assi[resolutionIndex];
			capabilities.extraFormat[0] = new EncodeCapOption();
			capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil.getBaseEncode(((CFG_DSPENCODECAP_INFO)dspCpas).dwEncodeModeMask);
			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil.getResolutionType(imageSizeMaskAssi);
		}
		
		// videoStandar 1 gives 30 fps for both streams; any other value, such as 0, gives 25.
		int fps = videoStandard.videoStandar == 1 ? 30 : 25;
		
		capabilities.mainFormat[0].FPSMax = fps;
		capabilities.extraFormat[0].FPSMax = fps;
		
		// Each array holds the minimum at index 0 and the maximum at index 1, computed from that
		// stream's current video format.
		int[] mainBitRate = LocalConfigCapUtil.getImageBitRate(encode.stuMainStream[0].stuVideoFormat);
		int[] extraBitRate = LocalConfigCapUtil.getImageBitRate(encode.stuExtraStream[0].stuVideoFormat);
		
		capabilities.mainFormat[0].BitRateMin = mainBitRate[0];
		capabilities.mainFormat[0].BitRateMax = mainBitRate[1];
		capabilities.extraFormat[0].BitRateMin = extraBitRate[0];
		capabilities.extraFormat[0].BitRateMax = extraBitRate[1];
		
		return capabilities;
	}
}
