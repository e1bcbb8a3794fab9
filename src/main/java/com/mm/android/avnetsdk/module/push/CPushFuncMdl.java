/*
 * Registers and removes alarm push subscriptions on a device over its session. AV_StartPushAlarm
 * builds a PushSetRequest for protocol version 1, or a PushSetRequestCfg (adding config name, app
 * ID and unanswered numbers) for version 2. It tags the request with a fresh sequence ID and the
 * device session, then sends it through pushAsSequenceOperate, waiting up to the configured
 * network wait time. AV_StopPushAlarm sends a PushDelRequest by register ID the same way. Each
 * method reports failures through CManager's last error and returns true only on its own success
 * test.
 */
package com.mm.android.avnetsdk.module.push;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.PushDelRequest;
import com.mm.android.avnetsdk.protocolstack.PushSetRequest;
import com.mm.android.avnetsdk.protocolstack.PushSetRequestCfg;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CPushFuncMdl extends CFuncMdl {

	public boolean AV_StartPushAlarm(AV_HANDLE iHandle, AV_IN_PushAlarm inInfo,
			AV_OUT_PushAlarm outInfo) {
		boolean bRet = false;
		if ((iHandle == null) || (inInfo == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			// The cast is unchecked, so a handle that isn't a CDevice throws ClassCastException.
			CDevice device = (CDevice) iHandle;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				// The same ID goes into the request and into the pushAsSequenceOperate call.
				int nOperationID = SequenceHelper.getNextID();
				// Wait limit comes from the global network parameters, not from inInfo.
				int iTimes = CManager.instance().getNetWorkParam().nWaitTime;
				F6CommonResponse response = new F6CommonResponse();
				// ret stays -1 when nProtocolVersion is neither 1 nor 2, so nothing is sent and
				// the call is reported as AV_NET_WAIT_TIMEOUT.
				int ret = -1;
				if (inInfo.nProtocolVersion == 1) {
					PushSetRequest setRequest = new PushSetRequest();
					setRequest.m_nSequenceID = nOperationID;
					setRequest.m_session = device.getDevInfo().sessionId;
					setRequest.m_registerId = inInfo.strRegisterId;
					setRequest.m_periodOfValidity = inInfo.nPeriodOfValidity;
					setRequest.m_email = inInfo.strDeveloperEmail;
					setRequest.m_passWord = inInfo.strDeveloperPassword;
					// The caller's map object is assigned directly to the request.
					setRequest.m_pushList = inInfo.mapPushList;
					setRequest.m_strAuthServerAddr = inInfo.strAuthServerAddress;
					setRequest.m_nAuthServerPort = inInfo.nAuthServerPort;
					setRequest.m_strPushServerAddr = inInfo.strPushServerAddress;
					setRequest.m_strPushServerAddrMain = inInfo.strPushServerAddressMain;
					setRequest.m_nPushServerPort = inInfo.nPushServerPort;
					setRequest.m_nPushServerPortMain = inInfo.nPushServerPortMain;
					setRequest.m_strDevName = inInfo.strDevName;
					setRequest.m_strDevID = inInfo.strDevID;
					ret = device.pushAsSequenceOperate(setRequest, response, nOperationID, iTimes);
				} else if (inInfo.nProtocolVersion == 2) {
					PushSetRequestCfg setCfgrequest = new PushSetRequestCfg();
					setCfgrequest.m_nSequenceID = nOperationID;
					setCfgrequest.m_session = device.getDevInfo().sessionId;
					setCfgrequest.m_configNmae = inInfo.strConfigName;
					setCfgrequest.m_registerId = inInfo.strRegisterId;
					setCfgrequest.m_periodOfValidity = inInfo.nPeriodOfValidity;
					setCfgrequest.m_email = inInfo.strDeveloperEmail;
					setCfgrequest.m_passWord = inInfo.strDeveloperPassword;
					setCfgrequest.m_pushList = inInfo.mapPushList;
					setCfgrequest.m_strAuthServerAddr = inInfo.strAuthServerAddress;
					setCfgrequest.m_nAuthServerPort = inInfo.nAuthServerPort;
					setCfgrequest.m_strPushServerAddr = inInfo.strPushServerAddress;
					setCfgrequest.m_strPushServerAddrMain = inInfo.strPushServerAddressMain;
					setCfgrequest.m_nPushServerPort = inInfo.nPushServerPort;
					setCfgrequest.m_nPushServerPortMain = inInfo.nPushServerPortMain;
					setCfgrequest.m_strDevName = inInfo.strDevName;
					setCfgrequest.m_strDevID = inInfo.strDevID;
					setCfgrequest.m_strAPPID = inInfo.strAppID;
					setCfgrequest.m_strNoAnsweredNumbers = inInfo.strNoAnsweredNumbers;
					ret = device.pushAsSequenceOperate(setCfgrequest, response, nOperationID, iTimes);
				}
		        // Any non-zero ret counts as a timeout; a zero ret whose response has bOK false is
		        // reported as AV_Unsupport_Error instead.
		        if(ret != 0){
		        	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		        }else if (!response.bOK) {
		        	CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
		        } else {
					bRet = true;
				}
			}
		}
		return bRet;
	}	
	
	public boolean AV_StopPushAlarm(AV_HANDLE iHandle, AV_IN_PushAlarmStop inInfo){
		boolean bRet = false;
		if (iHandle == null || inInfo == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			// Unlike the start call, no isDisConnect check is made before sending.
			CDevice device = (CDevice) iHandle;
			int nOperationID = SequenceHelper.getNextID();
			int iTimes = CManager.instance().getNetWorkParam().nWaitTime;
			F6CommonResponse response = new F6CommonResponse();
			PushDelRequest delRequest = new PushDelRequest();
			delRequest.m_nSequenceID = nOperationID;
			delRequest.m_session = device.getDevInfo().sessionId;
			delRequest.m_strRegisterId = inInfo.strRegisterID;
			// Only a negative return counts as failure, and response.bOK is never read, so a zero
			// or positive return yields true whatever the device answered.
			if (0 > device.pushAsSequenceOperate(delRequest, response, nOperationID, iTimes)){
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			}else{
				bRet = true;
			}
		}
		return bRet;
	}

}
