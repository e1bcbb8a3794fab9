/*
 * Fetches the list of remote devices known to a connected device. It checks the arguments and the
 * connection, then sends one device-info request stamped with the device's session. It waits up to
 * the configured network wait time for the matching response and copies that response's device
 * list into the output object.
 */
package com.mm.android.avnetsdk.module.remotedevice;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_OUT_GetDeviceInfo;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetRequest;
import com.mm.android.avnetsdk.protocolstack.DeviceInfoGetResponse;

public class CRemoteDeviceFuncMdl {
	public boolean getDeviceInfoAll(AV_HANDLE lMultiDeviceAgent, AV_IN_GetDeviceInfo inGetDevInfo, AV_OUT_GetDeviceInfo outGetDevInfo){
		if (lMultiDeviceAgent == null
				|| inGetDevInfo == null
				|| outGetDevInfo == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) lMultiDeviceAgent;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		DeviceInfoGetRequest pdu = new DeviceInfoGetRequest();
		pdu.m_session = device.getDevInfo().sessionId;
		DeviceInfoGetResponse retPdu = new DeviceInfoGetResponse(); 
		// Only a return of -1 from the sequenced push counts as a timeout; the response object is
		// filled in place and read afterwards.
		if (device.pushAsSequenceOperate(pdu, retPdu, pdu.m_nSequenceID, CManager
				.instance().getNetWorkParam().nWaitTime) == -1) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}else if(!retPdu.m_result){
			return false;
		}
		else{
			outGetDevInfo.remoteDevices = retPdu.m_remoteDevices;
		}
		return true;
	}
}
