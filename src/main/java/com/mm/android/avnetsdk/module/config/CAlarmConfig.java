/*
 * Reads and writes a device's alarm arming configuration (the Alarm entity with per-channel
 * AlarmOption tables) over whichever protocol the device reports for the requested config name.
 * getConfig and setConfig each look up that protocol type once and hand off to a binary, F6 or F5
 * variant. The F6 and F5 variants send one sequenced request per channel through
 * CDevice.pushAsSequenceOperate and map the device's return code onto CManager's last error. The
 * binary variants go through the config module's AV_GetDeviceConfig/AV_SetDeviceConfig on two raw
 * blocks, an event block and a worksheet block, converted by NativeProtocolHelper and
 * AlarmMangerParaser.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.AlarmGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.AlarmSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.AM_SetAlarmRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.AlarmMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CAlarmConfig {
	
	
	
	/**
	 * 获取设备的报警布防
	 * @param in:nChannelID:通道号,通过此进行填充报警布防的table数组
	 * strCfgName:获取的命令名 AV_CFG_EventIntergration  AV_CFG_Alarm
	 * @param out:alarm值
	 */
	public boolean getConfig(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		boolean returnValue = false;
		// The protocol type is resolved per call from the device and config name. A null result
		// returns false without setting any last error here.
		Afk_dvrdevice_info.ProtocolType member_version = 
				ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", in.strCfgName);
		if(null == member_version){
			return returnValue;
		}
			
		
		// Any protocol type other than f6 or f5, including binary, falls through to the binary
		// path.
		switch(member_version){
			case binary:
				returnValue = getBinaryConfig(device, in, out);
				break;
			case f6:
				returnValue =  getF6Config(device, in, out);
				break;
			case f5:
				returnValue = getF5Config(device, in, out);
				break;
			default:
				returnValue = getBinaryConfig(device, in, out);
		}
		
		return returnValue;
		
	}
	
	/**
	 * 获取设置报警布防 F6 配置
	 * 
	 * @param device 设备
	 * @param in 参数
	 * @param out 返回值
	 * @return 是否成功
	 */
	private boolean getF6Config(final CDevice device ,final AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		
		boolean returnValue = false;
		
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		AlarmGetConfigResponse response = new AlarmGetConfigResponse();
		
		// The same fresh ID is stored in the request and passed to pushAsSequenceOperate, so a new
		// ID is taken for every request sent.
		int nSequenceID = SequenceHelper.getNextID();
		 //得到一个通道的报警布防信息
		request.mMethodName = in.strCfgName;
		request.mChannelID = in.nChannelID;
		request.m_nSequenceID = nSequenceID;
		request.m_session = device.getDevInfo().sessionId;
		
		// Any non-zero result from pushAsSequenceOperate is reported as a wait timeout, whatever
		// its cause.
		if(0 != device.pushAsSequenceOperate(request, 
				response, 
				nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return returnValue;			
		}
		
		// Device return codes map 1→-1, 2→illegal parameter, 3→cannot set now, 4→no permission,
		// anything else→-2; the same table recurs in every protocol variant below.
		if(!response.bOK ){
			switch (response.nRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					break;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					break;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					break;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					break;
				default:
					CManager.instance().setLastError(-2);
					break;
				}
		}else{
			// A reply with bOK set but bRetResult clear returns false and leaves the last error
			// untouched.
			if(response.bRetResult){
				out.retBuffer = response.value;
				returnValue = true;
			}
		}
		return  returnValue;
	}
	
	
	/**
	 * 获取设置报警布防 F5 配置
	 * 
	 * @param device 设备
	 * @param in 参数
	 * @param out 返回值
	 * @return 是否成功
	 */
	private boolean getF5Config(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		NewConfigGetRequest request = new NewConfigGetRequest();
		AM_GetAlarmResponseF5 response = new AM_GetAlarmResponseF5();
		int nSequeue = 0;
		int count = 0;
		// A specific channel takes a single request; -1 instead queries every channel one at a
		// time and assembles the result.
		if(in.nChannelID != -1){
			nSequeue = SequenceHelper.getNextID();
			request.m_cfgName = in.strCfgName;
			request.m_nChannel = in.nChannelID;
			request.m_nSequence = nSequeue;
			if(0 != device.pushAsSequenceOperate(request, 
					  response, 
					  nSequeue,
					  CManager.instance().getNetWorkParam().nWaitTime)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if(0 != response.mRetCode){
				switch (response.mRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					return false;
				case 2:
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				case 3:
					CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
				case 4:
					CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
					return false;
				default:
					CManager.instance().setLastError(-2);
					return false;
				}
			}
			out.retBuffer = response.alarm;
		}else{
			// With channelcount 4 this sends four requests for channels 0 to 3. The request and
			// response objects are reused on each pass, so each response is read before the next
			// send. A channel count of 0 yields an Alarm with an empty tables array and returns
			// true.
			count = device.getDevInfo().channelcount;
			Alarm alarm = new Alarm();
			alarm.tables = new AlarmOption[count];
			for(int i = 0; i<count; i++){
				nSequeue = SequenceHelper.getNextID();
				request.m_cfgName = in.strCfgName;
				request.m_nChannel = i;
				request.m_nSequence = nSequeue;
				if(0 != device.pushAsSequenceOperate(request, 
						 response, 
						nSequeue,
						CManager.instance().getNetWorkParam().nWaitTime)){
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}
				if(0 != response.mRetCode){
					switch (response.mRetCode) {
					case 1:
						CManager.instance().setLastError(-1);
						return false;
					case 2:
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return false;
					case 3:
						CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
					case 4:
						CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
						return false;
					default:
						CManager.instance().setLastError(-2);
						return false;
					}
				}
				// Each per-channel reply is expected to carry its data in tables[0], which lands
				// in slot i of the combined Alarm.
				alarm.tables[i]=response.alarm.tables[0];
			}
			out.retBuffer = alarm;
		}
		return true;
	}
	
	/**
	 * 获取设置报警布防 二进制 配置
	 * 
	 * @param device 设备
	 * @param in 参数
	 * @param out 返回值
	 * @return 是否成功
	 */
	private boolean getBinaryConfig(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		// Two device reads are needed, the event block and then the worksheet block; a failure in
		// either is reported as a timeout and stops before parsing.
		AV_IN_Config getEventIn = new AV_IN_Config();
		AV_OUT_Config getEventOut = new AV_OUT_Config();
		boolean ret = false;
		getEventIn.type = E_ConfigType.SYS_CFG;
		getEventIn.nNormalCfgType = 124;
		getEventIn.nNormalCfgSubType = 1;
		// The channel is sent one higher than in.nChannelID, so -1 becomes 0 and channel 0 becomes
		// 1; the cast keeps only the low byte.
		getEventIn.nExpandData = (byte)(in.nChannelID+1);
		ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, getEventIn, getEventOut);
		if(!ret){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}else{
			AV_IN_Config getSheetIn = new AV_IN_Config();
			AV_OUT_Config getSheetOut = new AV_OUT_Config();
			getSheetIn.type = E_ConfigType.SYS_CFG;
			getSheetIn.nNormalCfgType = 125;
			getSheetIn.nNormalCfgSubType = 2;
			getSheetIn.nExpandData = (byte)(in.nChannelID+1);
			ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, getSheetIn, getSheetOut);
			if (!ret) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			} else {
				Alarm alarm = new Alarm();
				byte[] event = (byte[]) getEventOut.value;
				byte[] sheet = (byte[]) getSheetOut.value;
				// Both raw blocks are decoded and merged into one Alarm covering every channel of
				// the device, regardless of which channel was asked for.
				CONFIG_ALARM[] configAlarm = NativeProtocolHelper.getAlarmEvent(event,
						device.getDevInfo().channelcount, event.length);
				CONFIG_WORKSHEET configSheet = NativeProtocolHelper.getWorkSheet(sheet);
				alarm = AlarmMangerParaser.binaryToAlarm(configAlarm, configSheet,
						device.getDevInfo().channelcount);
				
				// For a single channel the full Alarm is narrowed to a one-element tables array,
				// so callers always read tables[0] in that case.
				if(in.nChannelID != -1){
					int index = 0;
					// Out-of-range channels are clamped to the last table: with 4 tables a request
					// for channel 7 returns index 3. A negative channel other than -1 is not
					// clamped.
					if(in.nChannelID >= alarm.tables.length){
						index = alarm.tables.length-1;
					}else{
						index = in.nChannelID;
					}
					alarm.tables = new AlarmOption[]{alarm.tables[index]};
				}
				out.retBuffer = alarm;
				return true;
			}
		}
	}
	
	/**
	 * 设置设备的通用配置信息
	 * @param in:需要设置的参数:
	 * nChannelID:通道号>0如果是-1就意味着需要全都设置掉
	 * strCfgName:命令名 AV_CFG_EventIntergration  AV_CFG_Alarm
	 * setBuffer:存放设置的参数 AV_CFG_EventIntergration :AV_CFG_AlarmSet
	 *                      AV_CFG_Alarm:     AV_CFG_Alarm     
	 */
	public boolean setConfig(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		boolean returnValue = false;
		// Dispatch mirrors getConfig, using the setConfig method name when looking up the protocol
		// type.
		Afk_dvrdevice_info.ProtocolType member_version = 
				ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", in.strCfgName);
		if(null == member_version){
			return returnValue;
		}
		
		switch(member_version){
			case binary:
				returnValue = setBinaryConfig(device, in, out);
				break;
			case f6:
				returnValue =  setF6Config(device, in, out);
				break;
			case f5:
				returnValue = setF5Config(device, in, out);
				break;
			default:
				returnValue = setBinaryConfig(device, in, out);
		}
		
		return returnValue;
		
	}
	
	
	/**
	 * 写报警布防F5配置
	 */
	private boolean setF5Config(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		// in.setBuffer must hold an Alarm; the request is built from it together with the device's
		// channel and alarm-output counts.
		Alarm txEntity = (Alarm) in.setBuffer;
		int channelCount = device.getDevInfo().channelcount;
		int alarmOutCount = device.getDevInfo().alarmoutputcount;
		AM_SetAlarmRequestF5 request = new AM_SetAlarmRequestF5(txEntity,channelCount,alarmOutCount);
		F5CommonResponse response = new F5CommonResponse();
		int nSequeue = 0;
		// Only a specific channel is sent. For -1 the method returns false without a request and
		// without setting the last error.
		if(in.nChannelID != -1){
			nSequeue = SequenceHelper.getNextID();
			request.m_strCfgName = in.strCfgName;
			request.m_nChannel = in.nChannelID;
			request.m_nSequence = nSequeue;
			if(0 != device.pushAsSequenceOperate(request, 
					  response, 
					  nSequeue,
					  CManager.instance().getNetWorkParam().nWaitTime)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return  false;
			}
			if(!response.bOK ){
				switch (response.nRetCode) {
				case 1:
						CManager.instance().setLastError(-1);
						return  false;
					case 2:
						CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
						return  false;
					case 3:
						CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
						return  false;
					case 4:
						CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
						return  false;
					default:
						CManager.instance().setLastError(-2);
						return  false;
					}
			}
			return  true;
		}
		else{
			return  false;
		}
	}
	
	public boolean setF6Config(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		// Unlike the other variants, this one is public, and the whole Alarm plus the channel
		// count go into the request constructor.
		Alarm txEntity = (Alarm) in.setBuffer;
		F6ConfigSetRequest request = new AlarmSetConfigRequest(txEntity,device.getDevInfo().channelcount);
		F6CommonResponse response = new F6CommonResponse();
		
		int nSequenceID = SequenceHelper.getNextID();
		//设置一路或多路通道的报警布防信息
		request.mMethodName = in.strCfgName;
		request.mChannelID = in.nChannelID;
		//	单通道设备使用 -1 作为通道号
		if(device.getDevInfo().channelcount == 1){
			request.mChannelID = -1;
		}
		request.m_nSequenceID = nSequenceID;
		request.m_session = device.getDevInfo().sessionId;
		if(0 != device.pushAsSequenceOperate(request, 
				response, 
				nSequenceID,
				CManager.instance().getNetWorkParam().nWaitTime)){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return  false;
		}
		
		// A reply without bOK still counts as success when its return code is 0; the other codes
		// use the usual mapping.
		if(!response.bOK ){
			switch (response.nRetCode) {
			case 0:
				return  true;
			case 1:
				CManager.instance().setLastError(-1);
				return  false;
			case 2:
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return  false;
			case 3:
				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				return  false;
			case 4:
				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				return  false;
			default:
				CManager.instance().setLastError(-2);
				return  false;
			}
		}
		else{
			return  true;
		}
	}
	
	
	/**
	 * 写报警布防二进制配置接口
	 */
	private boolean setBinaryConfig(CDevice device ,AV_IN_NewConfigEx in , AV_OUT_NewConfigEx out){
		// Writing is read-modify-write: both raw blocks are first read from the device so the new
		// values are patched into the device's existing bytes.
		AV_IN_Config getEventIn = new AV_IN_Config();
		AV_OUT_Config getEventOut = new AV_OUT_Config();
		boolean ret = false;
		getEventIn.type = E_ConfigType.SYS_CFG;
		getEventIn.nNormalCfgType = 124;
		getEventIn.nNormalCfgSubType = 1;
		getEventIn.nExpandData = (byte)(in.nChannelID+1);
		ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, getEventIn, getEventOut);
		if(!ret){
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}else{
			AV_IN_Config getSheetIn = new AV_IN_Config();
			AV_OUT_Config getSheetOut = new AV_OUT_Config();
			getSheetIn.type = E_ConfigType.SYS_CFG;
			getSheetIn.nNormalCfgType = 125;
			getSheetIn.nNormalCfgSubType = 2;
			getSheetIn.nExpandData = (byte)(in.nChannelID+1);
			ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, getSheetIn, getSheetOut);
			if(!ret){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}else{
				// The set requests reuse the same type, subtype and channel byte as the reads, so
				// each block is written back to where it came from.
				byte[] event = (byte[]) getEventOut.value;
				AV_IN_Config setEventIn = new AV_IN_Config();
				AV_OUT_Config setEventOut = new AV_OUT_Config();
				setEventIn.type = E_ConfigType.SYS_CFG;
				setEventIn.nNormalCfgType = 124;
				setEventIn.nNormalCfgSubType = 1;
				setEventIn.nExpandData = (byte)(in.nChannelID+1);
				
				byte[] sheet = (byte[]) getSheetOut.value;
				AV_IN_Config setSheetIn = new AV_IN_Config();
				AV_OUT_Config setSheetOut = new AV_OUT_Config();
				setSheetIn.type = E_ConfigType.SYS_CFG;
				setSheetIn.nNormalCfgType = 125;
				setSheetIn.nNormalCfgSubType = 2;
				setSheetIn.nExpandData = (byte)(in.nChannelID+1);
				/*************************设置logic对象***********************************/
				Alarm alarm = (Alarm)in.setBuffer;
				CONFIG_WORKSHEET configSheet = new CONFIG_WORKSHEET();
				CONFIG_ALARM[] configAlarm = null;
				// For -1 every channel's event entry is rebuilt from the supplied Alarm.
				if(in.nChannelID == -1){
					configAlarm = AlarmMangerParaser.alarmToBinary(alarm, 
																   configSheet, 
																   device.getDevInfo().channelcount);
				}else{
					// For one channel the device's current events are decoded, and only one entry
					// is replaced with the first converted entry. The other channels keep the
					// values just read.
					configAlarm = NativeProtocolHelper.getAlarmEvent(event, device.getDevInfo().channelcount, event.length);
					CONFIG_ALARM[] singleAlarm = AlarmMangerParaser.alarmToBinary(alarm, 
							configSheet, device.getDevInfo().channelcount);
					
					// 创建数组索引index，表示在configAlarm中更新的索引
					int index = 0;
					// The same clamping as on read: a channel past the end overwrites the last
					// entry.
					if(in.nChannelID >= configAlarm.length){
						index = configAlarm.length-1;
					}else{
						index = in.nChannelID;
					}
					configAlarm[index] = singleAlarm[0];
				}
				
				// The modified entries are encoded back into the event byte array that was read,
				// which then becomes the set buffer.
				NativeProtocolHelper.setAlarmEvent(event, configAlarm, device.getDevInfo().channelcount, event.length);
				setEventIn.setBuffer = event;
				
				// 7 天，每天 6 个时间段
				TIMESECTION[] timesections = new TIMESECTION[42];
				// The 7×6 schedule is flattened day by day into 42 slots at a*6+b; for example,
				// day 2 slot 3 lands at index 15.
				for(int a = 0; a < 7; a++){
					for(int b = 0; b < 6; b++){
						timesections[a*6+b] = configSheet.tsSchedule[a].timesection[b];
					}
				}
				NativeProtocolHelper.setWorkSheet(sheet, configSheet, timesections);
				setSheetIn.setBuffer = sheet;
				
				// The event block is written before the worksheet. If it fails the worksheet is
				// not sent, and a worksheet failure returns false without setting a last error.
				ret = CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, setEventIn, setEventOut);
				if(!ret){
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}else{
					ret = CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, setSheetIn, setSheetOut);
					return ret;
				}
			}
		}
	}
	
}
