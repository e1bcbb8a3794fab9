/*
 * getConfig and setConfig ask ConfigUitl which protocol serves strCfgName, then pass the device,
 * input and output to the F6 or F5 helper. An F6 call is a single request that carries the channel
 * id and the device's session id, while an F5 call sends one request per channel, each with its
 * own sequence id. Every helper waits up to the network parameter's nWaitTime and records failures
 * through CManager.setLastError. A get leaves a BlindDetect in output.retBuffer, or for F6 the
 * value the device returned.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.BlindDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.BlindDetectSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.json.BD_GetBlindDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.BD_SetBlindDetectResquestF5;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Blind (video loss of sight) detection, routed like CMotionDetectConfig to the F6 or F5 protocol
 * that ConfigUitl reports. The binary protocol has no blind-detect block here, so a binary device
 * gets AV_Unsupport_Error.
 */
public class CBlindDetectConfig {

	private boolean getF6Config(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		F6ConfigGetRequest getRequest = new F6ConfigGetRequest();
		BlindDetectGetConfigResponse response = new BlindDetectGetConfigResponse();
		int ID = SequenceHelper.getNextID();
		getRequest.mMethodName = input.strCfgName;
		// The channel id goes out unchanged, -1 included; only the F5 path expands -1 into one
		// request per channel.
		getRequest.mChannelID = input.nChannelID;
		getRequest.m_nSequenceID = ID;
		getRequest.m_session = device.getDevInfo().sessionId;

		// Any nonzero result of the push is reported as a timeout, whatever its cause.
		if (device.pushAsSequenceOperate(getRequest, response, ID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!response.bOK) {
			// The device's own return code is translated into an SDK error code.
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}
		// A reply that is OK but has no result or no value returns false without setting a new
		// error.
		if (response.bRetResult && response.value != null) {
			output.retBuffer = response.value;
			return true;
		}
		return false;
	}

	private boolean setF6Config(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		// setBuffer must hold a BlindDetect; any other type fails this cast with a
		// ClassCastException.
		BlindDetectSetConfigRequest setRequest = new BlindDetectSetConfigRequest((BlindDetect) input.setBuffer);
		F6CommonResponse response = new F6CommonResponse();
		int ID = SequenceHelper.getNextID();
		setRequest.mMethodName = input.strCfgName;
		setRequest.mChannelID = input.nChannelID;
		setRequest.m_nSequenceID = ID;
		setRequest.m_session = device.getDevInfo().sessionId;

		if (device.pushAsSequenceOperate(setRequest, response, ID,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!response.bOK) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}
		return true;
	}

	/**
	 * F5 answers one channel per request, so -1 asks every channel in turn and collects the first
	 * table of each reply.
	 */
	private boolean getF5Config(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		// Example with 4 channels: -1 gives nFirst 0 and nCount 4; channel 2 gives nFirst 2 and
		// nCount 1.
		int nFirst = input.nChannelID == -1 ? 0 : input.nChannelID;
		int nCount = input.nChannelID == -1 ? device.getDevInfo().channelcount : 1;
		BlindDetect blindDetect = new BlindDetect();
		blindDetect.tables = new BlindDetectOption[nCount];

		for (int i = 0; i < nCount; i++) {
			NewConfigGetRequest message = new NewConfigGetRequest(nFirst + i, SequenceHelper.getNextID(),
					input.strCfgName);
			BD_GetBlindDetectResponseF5 response = new BD_GetBlindDetectResponseF5();
			if (device.pushAsSequenceOperate(message, response, message.m_nSequence,
					CManager.instance().getNetWorkParam().nWaitTime) != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if (response.mRetCode != 0) {
				CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.mRetCode));
				return false;
			}
			// An empty reply fails the whole call, so the tables already collected for earlier
			// channels are dropped.
			if (response.mBlindDetect.tables == null || response.mBlindDetect.tables.length == 0) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}
			// Slot i holds channel nFirst + i, so for a single channel the output has one table.
			blindDetect.tables[i] = response.mBlindDetect.tables[0];
		}
		output.retBuffer = blindDetect;
		return true;
	}

	/**
	 * -1 needs one table per channel; a single channel takes a single table, or the channel's
	 * entry of a full table list.
	 */
	private boolean setF5Config(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		BlindDetect blindDetect = (BlindDetect) input.setBuffer;
		int chnCount = device.getDevInfo().channelcount;
		int nTables = blindDetect.tables == null ? 0 : blindDetect.tables.length;
		int nFirst;
		int nCount;
		// Example with 4 channels: -1 with 4 tables sets channels 0 to 3; channel 2 with 1 table
		// sends tables[0]; channel 2 with 4 tables sends tables[2]; -1 with 1 table is rejected.
		if (input.nChannelID == -1 && nTables == chnCount) {
			nFirst = 0;
			nCount = chnCount;
		} else if (input.nChannelID != -1 && (nTables == 1 || nTables == chnCount)) {
			nFirst = input.nChannelID;
			nCount = 1;
		} else {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}

		for (int i = 0; i < nCount; i++) {
			int nChannel = nFirst + i;
			// A one-entry list is used as it is for the chosen channel; a full list is indexed by
			// channel number.
			BlindDetectOption option = nTables == 1 ? blindDetect.tables[0] : blindDetect.tables[nChannel];
			// Each request also carries the device's channel count and alarm output count.
			BD_SetBlindDetectResquestF5 setRequest = new BD_SetBlindDetectResquestF5(option, chnCount,
					device.getDevInfo().alarmoutputcount, nChannel);
			F5CommonResponse response = new F5CommonResponse();
			// The new sequence id is set on the request and kept in ID for the push.
			int ID = setRequest.m_nSequence = SequenceHelper.getNextID();
			setRequest.m_nChannel = nChannel;
			setRequest.m_strCfgName = input.strCfgName;

			// The loop stops at the first failing channel; channels sent before it keep their new
			// settings.
			if (device.pushAsSequenceOperate(setRequest, response, ID,
					CManager.instance().getNetWorkParam().nWaitTime) != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return false;
			}
			if (!response.bOK) {
				CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
				return false;
			}
		}
		return true;
	}

	public boolean getConfig(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device,
				"configManager.getConfig", input.strCfgName);
		// A null protocol returns false without any error being set here.
		if (null == version) {
			return false;
		}
		switch (version) {
		case f6:
			return getF6Config(device, input, output);
		case f5:
			return getF5Config(device, input, output);
		// Any other protocol type, such as the binary one, gets AV_Unsupport_Error.
		default:
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return false;
		}
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx input, AV_OUT_NewConfigEx output) {
		Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device,
				"configManager.setConfig", input.strCfgName);
		// Same lookup as in getConfig, under the method name for a set.
		if (null == version) {
			return false;
		}
		switch (version) {
		case f6:
			return setF6Config(device, input, output);
		case f5:
			return setF5Config(device, input, output);
		default:
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return false;
		}
	}
}
