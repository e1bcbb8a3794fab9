/*
 * Turns on alarm, blind-detect or motion-detect handling on a device by reading a named config,
 * setting enable on one table entry and writing the whole object back. Each method reads with
 * AV_GetNewDeviceConfigEx, casts retBuffer to the entity type, changes one flag, and sends the
 * same object under the same name and channel, so the other settings go back as they were read. A
 * failed read returns false with no write; otherwise the write result is returned.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;

public class ConfigUtility {
	public static boolean enableExternalAlarm(AV_HANDLE mDevice, int alarmChannelCount) {
        AV_OUT_NewConfigEx getOutNewConfigEx = new AV_OUT_NewConfigEx();
        AV_IN_NewConfigEx getInNewConfigEx = new AV_IN_NewConfigEx();
        // Both the read and the write use channel -1. The result is indexed by alarmChannelCount,
        // so that value must be a valid index into tables, or an ArrayIndexOutOfBoundsException is
        // thrown.
        getInNewConfigEx.nChannelID = -1;
        getInNewConfigEx.strCfgName = "Alarm";
        
        boolean getIsSuccess =  AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, getInNewConfigEx, getOutNewConfigEx);
        if (!getIsSuccess){
        	return false;
        }
        Alarm alarmTouse = (Alarm)getOutNewConfigEx.retBuffer;
        alarmTouse.tables[alarmChannelCount].enable = true;
        
        AV_OUT_NewConfigEx setOutNewConfigEx = new AV_OUT_NewConfigEx();
        AV_IN_NewConfigEx setInNewConfigEx = new AV_IN_NewConfigEx();
        setInNewConfigEx.nChannelID = -1;
        setInNewConfigEx.strCfgName = "Alarm";
        setInNewConfigEx.setBuffer = alarmTouse;
        
        getIsSuccess = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice,setInNewConfigEx,setOutNewConfigEx);
        
        return getIsSuccess;
    }
	  
	public static boolean enableVideoBlind(AV_HANDLE mDevice, int mChannelNum){
		AV_IN_NewConfigEx inNewConfigEx = new AV_IN_NewConfigEx();
		inNewConfigEx.strCfgName = "BlindDetect";
		inNewConfigEx.nChannelID = mChannelNum;
		
		AV_OUT_NewConfigEx outNewConfigEx = new AV_OUT_NewConfigEx();
		boolean success = AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, inNewConfigEx, outNewConfigEx);
		if (!success) {
			return false;
		}
		
		BlindDetect blindInfo = (BlindDetect) outNewConfigEx.retBuffer;
		// With no buffer or no table entries there is nothing to enable, so it returns false
		// without writing.
		if (blindInfo == null || blindInfo.tables == null || blindInfo.tables.length == 0) {
			return false;
		}
		// Only the first table entry for this channel is enabled; the other entries keep the
		// values read.
		blindInfo.tables[0].enable = true;
		
		inNewConfigEx = new AV_IN_NewConfigEx();
		outNewConfigEx = new AV_OUT_NewConfigEx();
		inNewConfigEx.strCfgName = "BlindDetect";
		inNewConfigEx.nChannelID = mChannelNum;
		// The modified object goes back under the same name and channel it was read from, so it
		// replaces that config as a whole.
		inNewConfigEx.setBuffer = blindInfo;
		
		success = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, inNewConfigEx, outNewConfigEx);
		
		return success;
	}
	
	
	public static boolean enableVideoMotion(AV_HANDLE mDevice, int mChannelNum){
		AV_IN_NewConfigEx inNewConfigEx = new AV_IN_NewConfigEx();
		inNewConfigEx.strCfgName = "MotionDetect";
		inNewConfigEx.nChannelID = mChannelNum;
		
		AV_OUT_NewConfigEx outNewConfigEx = new AV_OUT_NewConfigEx();
		boolean success = AVNetSDK.AV_GetNewDeviceConfigEx(mDevice, inNewConfigEx, outNewConfigEx);
		if (!success) {
			return false;
		}
		
		MotionDetect motionInfo = (MotionDetect) outNewConfigEx.retBuffer;
		// Same guard as the blind-detect case: no buffer or no entries means false and no write.
		if (motionInfo == null || motionInfo.tables == null || motionInfo.tables.length == 0) {
			return false;
		}
		// As with blind detection, only tables[0].enable changes before the write.
		motionInfo.tables[0].enable = true;
		
		inNewConfigEx = new AV_IN_NewConfigEx();
		outNewConfigEx = new AV_OUT_NewConfigEx();
		inNewConfigEx.strCfgName = "MotionDetect";
		inNewConfigEx.nChannelID = mChannelNum;
		inNewConfigEx.setBuffer = motionInfo;
		
		success = AVNetSDK.AV_SetNewDeviceConfigEx(mDevice, inNewConfigEx, outNewConfigEx);
		
		return success;
	}
}
