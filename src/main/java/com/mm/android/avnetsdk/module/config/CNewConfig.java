/*
 * Sends generic named configuration requests to a device by channel. getNewConfig returns the raw
 * reply buffer; setNewConfig sends a caller-supplied buffer and maps the reply code to CManager's
 * last error; delConfig returns false without contacting the device. Each request gets a fresh ID
 * from SequenceHelper, which is both stored on the message and passed to pushAsSequenceOperate
 * along with the configured nWaitTime.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CNewConfig {
	public boolean getNewConfig(CDevice device, AV_IN_NewConfig in,
			AV_OUT_NewConfig out) {
		NewConfigGetRequest message = new NewConfigGetRequest();
		NewConfigGetResponse response = new NewConfigGetResponse();
		boolean ret = false;
		int ID = SequenceHelper.getNextID();

		message.m_cfgName = in.strCfgName;
		message.m_nChannel = in.nChannelID;
		message.m_nSequence = ID;

		// Only the send result is checked. m_buffer is copied to out.retBuffer without examining
		// any code in the reply, and a nonzero return from pushAsSequenceOperate gives a
		// wait-timeout error.
		ret = device.pushAsSequenceOperate(message, response,
				ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true : false;
		if (!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else {
			out.retBuffer = response.m_buffer;
		}

		ret = true;
		return ret;
	}

	public boolean setNewConfig(CDevice device, AV_IN_NewConfig in,
			AV_OUT_NewConfig out) {
		boolean ret = false;
		NewConfigSetRequest message = new NewConfigSetRequest();
		F5CommonResponse response = new F5CommonResponse();

		// The chained assignment stores the new ID on the message and keeps it in ID for the send,
		// so the two always match.
		int ID = message.m_nSequence = SequenceHelper.getNextID();
		message.m_buffer = in.setBuffer;
		message.m_nChannel = in.nChannelID;
		message.m_strCfgName = in.strCfgName;

		ret = device.pushAsSequenceOperate(message, response,
				ID, CManager.instance().getNetWorkParam().nWaitTime) == 0 ? true : false;
		// A send failure is reported as a wait timeout. Afterwards, bOK or an nRetCode of 0 means
		// success, codes 1 to 4 map to specific errors, and any other code gives -2.
		if (!ret) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}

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
	
	public boolean delConfig(CDevice device, AV_IN_NewConfig in,
			AV_OUT_NewConfig out) {

		return false;
	}

}
