/*
 * Reads and writes a device's motion-detection configuration. Public getConfig and setConfig pick
 * one of three wire formats from the protocol type ConfigUitl reports for the config name. The
 * binary path fetches two raw system-config buffers and converts them through NativeProtocolHelper
 * and MotionDetectManagerParser; the f5 path sends one request per channel; the f6 path sends a
 * single request tagged with the session. Each path fills output.retBuffer or reads
 * input.setBuffer as a MotionDetect, where nChannelID -1 selects every channel, and most failures
 * set CManager's last error before returning false. No state is kept between calls.
 */
package com.mm.android.avnetsdk.module.config;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.MotionDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.MotionDetectSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;
import com.mm.android.avnetsdk.protocolstack.json.MD_GetMotionDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.MD_SetMotionDetectRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.MotionDetectManagerParser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CMotionDetectConfig {
	/**
	 * Needs both the motion table and the worksheet. If either fetch fails the result is a
	 * wait-timeout error and output is left untouched; otherwise both buffers are parsed for the
	 * device's full channel count and merged into one MotionDetect.
	 */
	private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		// 1.获取见检测配置表
		AV_IN_Config md_inbuffer = new AV_IN_Config();
		AV_OUT_Config md_outbuffer = new AV_OUT_Config();
		md_inbuffer.type = E_ConfigType.SYS_CFG;
		md_inbuffer.nNormalCfgType = 124;
		md_inbuffer.nNormalCfgSubType = 4;
		// Channel plus one, cast to a byte: nChannelID -1 becomes 0 and channel 0 becomes 1. The
		// binary paths derive this byte the same way for every request.
		md_inbuffer.nExpandData = (byte) (input.nChannelID + 1);

		ret = CManager.instance().getConfigMdl()
				.AV_GetDeviceConfig(device, md_inbuffer, md_outbuffer);
		if(!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		// 2.获取时间配置表
		AV_IN_Config ws_inbuffer = new AV_IN_Config();
		AV_OUT_Config ws_outbuffer = new AV_OUT_Config();
		ws_inbuffer.type = E_ConfigType.SYS_CFG;
		ws_inbuffer.nNormalCfgType = 125;
		ws_inbuffer.nNormalCfgSubType = 4;
		ws_inbuffer.nExpandData = (byte) (input.nChannelID + 1);
		
		ret = CManager.instance().getConfigMdl()
				.AV_GetDeviceConfig(device, ws_inbuffer, ws_outbuffer);
		if(!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		Log.d("test", "get size: " + ((byte[]) md_outbuffer.value).length);

		byte[] mdBuffer = (byte[]) md_outbuffer.value;
		byte[] wsBuffer = (byte[]) ws_outbuffer.value;
		
		// The motion buffer is parsed into one CONFIG_MOTIONDETECT per channel, sized by the
		// device's channelcount rather than by the requested channel.
		CONFIG_MOTIONDETECT[] motionDetect = NativeProtocolHelper.getMotionEvent(mdBuffer,
				device.getDevInfo().channelcount, mdBuffer.length);
		CONFIG_WORKSHEET workSheet = NativeProtocolHelper.getWorkSheet(wsBuffer);
		MotionDetect md = MotionDetectManagerParser
				.binaryToMotionDetect(motionDetect, workSheet,
						device.getDevInfo().channelcount);

		// For a single channel the result keeps only that channel's table. An ID past the end is
		// clamped to the last table, so channel 9 on a 4-table result gives index 3.
		if (input.nChannelID != -1) {
			int index = input.nChannelID < md.tables.length ? input.nChannelID
					: md.tables.length - 1;
			MotionDetectOption[] currentTable = {md.tables[index]};
			md.tables = currentTable;
		}

		output.retBuffer = md;

		return true;
	}

	/**
	 * Performs a read-modify-write. The current motion and worksheet buffers are fetched first and
	 * then reused as the byte arrays the new values are written into before they are sent back. A
	 * failed fetch ends with a wait-timeout error before anything is written.
	 */
	private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		// 获取场景移动侦测配置表
		AV_IN_Config md_inbuffer = new AV_IN_Config();
		AV_OUT_Config md_outbuffer = new AV_OUT_Config();
		md_inbuffer.type = E_ConfigType.SYS_CFG;
		md_inbuffer.nNormalCfgType = 124;
		md_inbuffer.nNormalCfgSubType = 4;
		md_inbuffer.nExpandData = (byte) (input.nChannelID + 1);

		ret = CManager.instance().getConfigMdl()
				.AV_GetDeviceConfig(device, md_inbuffer, md_outbuffer);
		if(!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		AV_IN_Config ws_inbuffer = new AV_IN_Config();
		AV_OUT_Config ws_outbuffer = new AV_OUT_Config();
		ws_inbuffer.type = E_ConfigType.SYS_CFG;
		ws_inbuffer.nNormalCfgType = 125;
		ws_inbuffer.nNormalCfgSubType = 4;
		ws_inbuffer.nExpandData = (byte) (input.nChannelID + 1);
		
		ret = CManager.instance().getConfigMdl()
				.AV_GetDeviceConfig(device, ws_inbuffer, ws_outbuffer);
		if(!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		// 填充移动侦测配置表结构体
		byte[] mdBuffer = (byte[]) md_outbuffer.value;
		// Separate request objects for the write. They carry the same type, subtype and channel
		// byte as the reads, so the write targets the same entries that were read.
		AV_IN_Config inbuffer = new AV_IN_Config();
		AV_OUT_Config outbuffer = new AV_OUT_Config();
		inbuffer.type = E_ConfigType.SYS_CFG;
		inbuffer.nNormalCfgType = 124;
		inbuffer.nNormalCfgSubType = 4;
		inbuffer.nExpandData = (byte) (input.nChannelID + 1);

		// 填充时间配置表
		byte[] wsBuffer = (byte[]) ws_outbuffer.value;
		AV_IN_Config ws_input = new AV_IN_Config();
		AV_OUT_Config ws_output = new AV_OUT_Config();
		ws_input.type = E_ConfigType.SYS_CFG;
		ws_input.nNormalCfgType = 125;
		ws_input.nNormalCfgSubType = 4;
		ws_input.nExpandData = (byte) (input.nChannelID + 1);
		
		// An empty worksheet is handed to motionDetectToBinary, and its tsSchedule is read
		// afterwards to build the worksheet buffer. The worksheet sent is therefore the one
		// derived from input.setBuffer in both branches.
		CONFIG_WORKSHEET currentWorksheet = new CONFIG_WORKSHEET();
		CONFIG_MOTIONDETECT[] currentConfigMotiondetect = null;
		
		// With -1, the array converted from input.setBuffer replaces every channel. Otherwise the
		// device's current table is parsed and the first converted entry is placed at the
		// requested channel, clamped to the last index as in getBinaryConfig. The other channels
		// keep the values just read.
		if (input.nChannelID == -1) {
			currentConfigMotiondetect = MotionDetectManagerParser
					.motionDetectToBinary((MotionDetect)input.setBuffer,
							currentWorksheet, device.getDevInfo().channelcount);
		} else {
			CONFIG_MOTIONDETECT[] motionDetect = NativeProtocolHelper
					.getMotionEvent(mdBuffer, device.getDevInfo().channelcount,
							mdBuffer.length);
			currentConfigMotiondetect = MotionDetectManagerParser
					.motionDetectToBinary((MotionDetect)input.setBuffer,
							currentWorksheet, device.getDevInfo().channelcount);
			int insertIndex = (input.nChannelID < motionDetect.length) ? input.nChannelID
					: motionDetect.length - 1;
			motionDetect[insertIndex] = currentConfigMotiondetect[0];
			currentConfigMotiondetect = motionDetect;
		}

		// setMotionEvent writes into mdBuffer itself, bounded by its current length. That same
		// array then becomes the write request's payload.
		int datasize = mdBuffer.length;
		NativeProtocolHelper.setMotionEvent(mdBuffer, currentConfigMotiondetect,
				device.getDevInfo().channelcount, datasize);
		inbuffer.setBuffer = mdBuffer;
		// Flattens the 7 by 6 schedule into 42 slots, row by row, at index 6 * i + j. For example,
		// i = 2 and j = 3 land in slot 15.
		TIMESECTION[] ts_array = new TIMESECTION[42];

		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 6; j++) {
				ts_array[6 * i + j] = currentWorksheet.tsSchedule[i].timesection[j];
			}
		}

		NativeProtocolHelper.setWorkSheet(wsBuffer, currentWorksheet, ts_array);
		ws_input.setBuffer = wsBuffer;

		// The motion table is written first; if that write fails, the worksheet is never sent. A
		// failed worksheet write returns false without setting a last error.
		ret = CManager.instance().getConfigMdl()
				.AV_SetDeviceConfig(device, inbuffer, outbuffer);
		if (!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		ret = CManager.instance().getConfigMdl()
				.AV_SetDeviceConfig(device, ws_input, ws_output);

		return ret;
	}

	/**
	 * One request object and one response object are reused for every request. A nonzero mRetCode
	 * from 1 to 4 aborts with a mapped error; any other nonzero code falls through, and the
	 * response is then used as a success.
	 */
	private boolean getF5Config(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;
		NewConfigGetRequest message = new NewConfigGetRequest();
		MD_GetMotionDetectResponseF5 response = new MD_GetMotionDetectResponseF5();

		// -1 means all channels: one request per channel, sent one after another, with table 0 of
		// each reply copied into slot i. The first failure returns false and discards the tables
		// gathered so far.
		if (input.nChannelID == -1) {
			int chnCount = device.getDevInfo().channelcount;
			MotionDetect md = new MotionDetect();
			md.tables = new MotionDetectOption[chnCount];
			
			for (int i = 0; i < chnCount; i++) {
				int sequence = SequenceHelper.getNextID();
				message.m_cfgName = input.strCfgName;
				message.m_nChannel = i;
				message.m_nSequence = sequence;

				ret = device.pushAsSequenceOperate(message, response,
						sequence, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true
						: false;
				
				if (!ret) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}

				if (response.mRetCode != 0) {
					switch (response.mRetCode) {
					case 1:
						CManager.instance().setLastError(-1);
						return false;
					case 2:
						CManager.instance().setLastError(
								AVNetSDK.AV_Illegal_Param);
						return false;
					case 3:
						CManager.instance().setLastError(
								AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
					case 4:
						CManager.instance().setLastError(
								AVNetSDK.AV_NO_PERMISSION);
						return false;
					default:
						break;
					}
				}
				md.tables[i] = response.mMotionDetect.tables[0];
			}
			
			output.retBuffer = md;
		} else {
			// For a single channel the reply's MotionDetect is returned as received, not narrowed
			// to its first table.
			int sequence = SequenceHelper.getNextID();
			message.m_cfgName = input.strCfgName;
			message.m_nChannel = input.nChannelID;
			message.m_nSequence = sequence;

			ret = device.pushAsSequenceOperate(message, response,
					sequence, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true
					: false;
			
			if (!ret) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			if (response.mRetCode != 0) {
				switch (response.mRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					return false;
				case 2:
					CManager.instance().setLastError(
							AVNetSDK.AV_Illegal_Param);
					return false;
				case 3:
					CManager.instance().setLastError(
							AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
				case 4:
					CManager.instance().setLastError(
							AVNetSDK.AV_NO_PERMISSION);
					return false;
				default:
					break;
				}
			}
			
			output.retBuffer = response.mMotionDetect;
		}

		return true;
	}

	// F6 获取移动侦测配置
	private boolean getF6Config(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		F6ConfigGetRequest getRequest = new F6ConfigGetRequest();
		MotionDetectGetConfigResponse response = new MotionDetectGetConfigResponse();

		int ID = SequenceHelper.getNextID();

		getRequest.mMethodName = input.strCfgName;
		getRequest.mChannelID = input.nChannelID;
		getRequest.m_nSequenceID = ID;
		// The request carries the device session ID alongside the sequence ID. The same ID is
		// passed to pushAsSequenceOperate, and only a return of 0 counts as a reply.
		getRequest.m_session = device.getDevInfo().sessionId;

		ret = device.pushAsSequenceOperate(getRequest, response,
				ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true : false;
		if (!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		// When bOK is false every code fails, and unknown codes give -2. A reply that is OK but
		// has bRetResult false also returns false, yet sets no last error.
		if (!response.bOK) {
			switch (response.nRetCode) {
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

		if (response.bRetResult) {
			output.retBuffer = response.value;
			return true;
		}

		return false;
	}

	/**
	 * Sends one set request per channel. With -1 the input must hold exactly one table per device
	 * channel, or Illegal_Param is set before anything is sent. Channels are written in order, and
	 * the first failure stops the rest, after the channels before it have already been sent.
	 */
	private boolean setF5Config(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		MotionDetect motionDetect = (MotionDetect)input.setBuffer;
		if (input.nChannelID == -1) {
			int tLength = motionDetect.tables.length;
			if (tLength != device.getDevInfo().channelcount) {
				CManager.instance().setLastError(
						AVNetSDK.AV_Illegal_Param);
				return false;
			}
			int chnCount = device.getDevInfo().channelcount;

			for (int i = 0; i < chnCount; i++) {
				int ID = SequenceHelper.getNextID();
				// The request is built from the table, the device's channel count, its alarm
				// output count and the channel index.
				MD_SetMotionDetectRequestF5 setRequest = new MD_SetMotionDetectRequestF5(
						motionDetect.tables[i], chnCount,
						device.getDevInfo().alarmoutputcount, i);
				F5CommonResponse response = new F5CommonResponse();
				ID = setRequest.m_nSequence = SequenceHelper.getNextID();
				setRequest.m_nChannel = i;
				setRequest.m_strCfgName = input.strCfgName;

				ret = device.pushAsSequenceOperate(setRequest, response,
						ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true
						: false;

				// A send failure here is reported as a wait timeout.
				if (!ret) {
					CManager.instance().setLastError(
							AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return false;
				}

				// Any nonzero code fails; codes 1 to 4 have their own errors.
				if (!response.bOK) {
					switch (response.nRetCode) {
					case 1:
						CManager.instance().setLastError(-1);
						return false;
					case 2:
						CManager.instance().setLastError(
								AVNetSDK.AV_Illegal_Param);
						return false;
					case 3:
						CManager.instance().setLastError(
								AVNetSDK.AV_CAN_NOT_SET_NOW);
						return false;
					case 4:
						CManager.instance().setLastError(
								AVNetSDK.AV_NO_PERMISSION);
						return false;
					default:
						CManager.instance().setLastError(-2);
						return false;
					}
				}
			}
		} else {
			MotionDetectOption currentNewMotionDetectOption = new MotionDetectOption();
			int tLength = motionDetect.tables.length;
			// A single table is used as given, and a full set is indexed by the requested channel:
			// on a 4-channel device with 4 tables, channel 2 sends tables[2]. Any other length,
			// such as 2 tables on 4 channels, gives Illegal_Param. On a 1-channel device both
			// tests match, the first one wins, and the result is the same.
			if (tLength == 1) {
				currentNewMotionDetectOption = motionDetect.tables[0];
			} else if (tLength == device.getDevInfo().channelcount) {
				currentNewMotionDetectOption = motionDetect.tables[input.nChannelID];
			} else {
				CManager.instance().setLastError(
						AVNetSDK.AV_Illegal_Param);
				return false;
			}

			int ID = SequenceHelper.getNextID();
			MD_SetMotionDetectRequestF5 setRequest = new MD_SetMotionDetectRequestF5(
					currentNewMotionDetectOption, device.getDevInfo().channelcount,
					device.getDevInfo().alarmoutputcount, input.nChannelID);
			F5CommonResponse response = new F5CommonResponse();
			ID = setRequest.m_nSequence = SequenceHelper.getNextID();
			setRequest.m_nChannel = input.nChannelID;
			setRequest.m_strCfgName = input.strCfgName;

			ret = device.pushAsSequenceOperate(setRequest, response,
					ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true : false;

			if (!ret) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}

			if (!response.bOK) {
				switch (response.nRetCode) {
				case 1:
					CManager.instance().setLastError(-1);
					return false;
				case 2:
					CManager.instance().setLastError(
							AVNetSDK.AV_Illegal_Param);
					return false;
				case 3:
					CManager.instance().setLastError(
							AVNetSDK.AV_CAN_NOT_SET_NOW);
					return false;
				case 4:
					CManager.instance().setLastError(
							AVNetSDK.AV_NO_PERMISSION);
					return false;
				default:
					CManager.instance().setLastError(-2);
					return false;
				}
			}
		}

		return true;
	}

	/**.
	 * 获取移动侦测配置.
	 */
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		// The protocol type is looked up for the getConfig method and the config name. A null type
		// returns false without setting a last error here, and types other than f6 and f5 fall
		// back to the binary path.
		Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device,
				"configManager.getConfig", input.strCfgName);
		if (null == version) {
			return false;
		} else {
			switch (version) {
			case f6:
				ret = getF6Config(device, input, output);
				break;
			case f5:
				ret = getF5Config(device, input, output);
				break;
			case binary:
				ret = getBinaryConfig(device, input, output);
				break;
			default:
				ret = getBinaryConfig(device, input, output);
				break;
			}
		}

		return ret;
	}

	/**.
	 * 设置移动侦测配置.
	 */
	public boolean setConfig(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;
		// Same dispatch as getConfig, but the protocol type is looked up under the setConfig
		// method name rather than getConfig's.
		Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device,
				"configManager.setConfig", input.strCfgName);
		if (null == version) {
			return false;
		} else {
			switch (version) {
			case f6:
				ret = setF6Config(device, input, output);
				break;
			case f5:
				ret = setF5Config(device, input, output);
				break;
			case binary:
				ret = setBinaryConfig(device, input, output);
				break;
			default:
				ret = setBinaryConfig(device, input, output);
				break;
			}
		}

		return ret;
	}

	/**.
	 * F6 SDK2.0设置移动侦测.
	 */
	public boolean setF6Config(CDevice device, AV_IN_NewConfigEx input,
			AV_OUT_NewConfigEx output) {
		boolean ret = false;

		// input.setBuffer must hold a MotionDetect, or the cast throws ClassCastException.
		// nChannelID is passed through unchanged, including -1.
		F6ConfigSetRequest setRequest = new MotionDetectSetConfigRequest(
				(MotionDetect) input.setBuffer);
		F6CommonResponse response = new F6CommonResponse();

		int ID = SequenceHelper.getNextID();

		setRequest.mMethodName = input.strCfgName;
		setRequest.mChannelID = input.nChannelID;
		setRequest.m_nSequenceID = ID;
		setRequest.m_session = device.getDevInfo().sessionId;

		ret = device.pushAsSequenceOperate(setRequest, response,
				ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true : false;
		if (!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

		// Success is either bOK or an nRetCode of 0. Codes 1 to 4 map to specific errors, and
		// anything else gives -2.
		if (response.bOK)
			return true;
		else {
			switch (response.nRetCode) {
			case 0:
				return true;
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
	}
}
