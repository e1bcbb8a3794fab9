/*
 * Queries a connected device for a product-definition value named by the caller. After the handle,
 * input and connection are checked, it builds a type request carrying the caller's config name, a
 * fresh sequence number and the session id. It then blocks until the matching response arrives or
 * the wait time runs out. If the device reports failure, its return code is mapped onto an SDK
 * last-error value; on success the response value is handed back in the output object.
 */
package com.mm.android.avnetsdk.module.sysOperation;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ProductDefinition;
import com.mm.android.avnetsdk.param.AV_OUT_ProductDefinition;
import com.mm.android.avnetsdk.protocolstack.DeviceTypeGetRequest;
import com.mm.android.avnetsdk.protocolstack.DeviceTypeGetResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CsysOperationFuncMdl extends CFuncMdl{

	public boolean getDeviceType(AV_HANDLE lLoginID,
								 AV_IN_ProductDefinition in_productDefinition,
								 AV_OUT_ProductDefinition out_productDefinition) {
		if (null == lLoginID || null == in_productDefinition) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) lLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		DeviceTypeGetRequest pdu = new DeviceTypeGetRequest();
		DeviceTypeGetResponse retPdu = new DeviceTypeGetResponse();
		// The same sequence number goes into the request and into the push call, so the device's
		// reply can be matched back to this request.
		int nSequnceID = SequenceHelper.getNextID();
		pdu.m_Method = in_productDefinition.strCfgName;
		pdu.m_nSequenceID = nSequnceID;
		pdu.m_session = device.getDevInfo().sessionId;
		
		if (device.pushAsSequenceOperate(pdu, retPdu, nSequnceID, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else if (!retPdu.bOK) {
			switch (retPdu.nRetCode) {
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
			return false;
		} else {
			out_productDefinition.retBuffer = retPdu.value;
		}
		return true;
	}
	
}
