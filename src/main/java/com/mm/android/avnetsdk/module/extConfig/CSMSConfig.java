/*
 * Sends an SMS receiver setting to one device as a request/response operation and copies the
 * device's acknowledgement into the output.
 */
package com.mm.android.avnetsdk.module.extConfig;

import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_SMSConfig;
import com.mm.android.avnetsdk.param.AV_OUT_SMSConfig;
import com.mm.android.avnetsdk.protocolstack.SMReceiverRequest;
import com.mm.android.avnetsdk.protocolstack.SMReceiverResponse;

public class CSMSConfig {
	
	private CDevice mDevice = null;

	public CSMSConfig(CDevice device) {
		mDevice = device;
	}

	/**
	 * Returns true only when the device is connected and pushOperate does not return a negative
	 * value. output.success then holds the response's isOK flag; on failure output is left
	 * unchanged.
	 */
	public boolean setSMSConfig(AV_IN_SMSConfig input, AV_OUT_SMSConfig output) {
		boolean success = false;
		SMReceiverRequest pdu = new SMReceiverRequest();
		pdu.m_enable = input.enable;
		pdu.m_mobileNumbers = input.mobileNumbers;
		pdu.m_title = input.title;
		pdu.m_type = input.type;
		SMReceiverResponse rpdu = new SMReceiverResponse();
		COperate operate = new COperate(OpType.EXT_SMS_CONFIG);
		operate.setSendPDU(pdu);
		operate.setRecvPDU(rpdu);
		if(mDevice != null && !mDevice.isDisConnect()) {
			int result = mDevice.pushOperate(operate, CManager.instance().getNetWorkParam().nWaitTime);
			if(result < 0) {
				return success;
			}
		} else {
			return success;
		}
		output.success = rpdu.isOK;
		success = true;
		return success;
	}
}
