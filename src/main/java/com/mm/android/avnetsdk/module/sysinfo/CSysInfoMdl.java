/*
 * Reads system information from a connected device by two routes. One sends a named method request
 * and returns the raw value from a method-list response, mapping device failure codes onto SDK
 * last errors. The other takes a numeric info type and looks up three matching pieces, kept in
 * parallel switches: an operation type, an empty response PDU to receive the reply, and a
 * processor that turns that PDU into the caller's output. That route pushes the request and
 * response pair as one operation, which waits up to the configured network wait time before the
 * processor runs.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.F6CommonRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ListMethodResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceAttrResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceDiskStateResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceVersionResponse;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;
import com.mm.android.avnetsdk.protocolstack.SI_SystemInfoGetRequest;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CSysInfoMdl extends CFuncMdl {
	/**
	 * Picks the processor for a numeric info type; nSubType and value are not consulted. A type
	 * with no case here yields null, which getSystemInfo reports as an illegal parameter. A new
	 * type therefore needs a case here as well as in the two switches below.
	 */
	private IInfoProcessor getCorrespondingInfoProcessor(int nType,
			int nSubType, Object value) {
		IInfoProcessor processor = null;
		switch (nType) {
		case 7:
			processor = new DeviceIDProcessor();
			break;
		case 8:
			processor = new DeviceVersionProcessor();
			break;
		case 26:
			processor = new DeviceFunListProcessor();
			break;
		case 1:
			processor = new DeviceAttrProcessor();
			break;
		case 2:
			processor = new DeviceDiskStateProcessor();
			break;
		case 4:
			processor = new VideoPropertyProcessor();
			break;
		case 10:
			processor = new TalkPropertyProcessor();
			break;
		case 25:
			processor = new RecordEnableProcessor();
			break;
		case 32:
			processor = new FrontCaptureProcessor();
			break;
		}
		return processor;
	}

	/**
	 * Must list the same types as the processor and response switches. A type missing here stays
	 * OpType.NULL, but that value is never sent, because the null-processor check rejects such a
	 * type first.
	 */
	private OpType getCorrespondingOpType(int nType, int nSubType, Object value) {
		OpType op = OpType.NULL;
		switch (nType) {
		case 7:
			op = OpType.REQ_SI_DEVICE_ID;
			break;
		case 8:
			op = OpType.REQ_SI_DEVICE_VERSION;
			break;
		case 26:
			op = OpType.REQ_SI_DEVICE_FUN_LIST;
			break;
		case 1:
			op = OpType.REQ_SI_DEVICE_ATTR;
			break;
		case 2:
			op = OpType.REQ_SI_DEVICE_DISK;
			break;
		case 4:
			op = OpType.REQ_SI_VIDEO_PROPERTY;
			break;
		case 10:
			op = OpType.REQ_SI_AUDIO_TALK_FORMAT;
			break;
		case 25:
			op = OpType.REQ_SI_DEVICE_PICTURE;
			break;
		case 32:
			op = OpType.REQ_SI_FRONT_CAPTURE;
			break;
		}
		return op;
	}

	/**
	 * Returns the empty response object that the pushed operation fills in and the processor then
	 * reads; for example, type 8 pairs a version response here with the version processor.
	 */
	private IPDU getCorrespondingResponsePDU(int nType, int nSubType,
			Object value) {
		IPDU pdu = null;
		switch (nType) {
		case 7:
			pdu = new SI_DeviceIDResponse();
			break;
		case 8:
			pdu = new SI_DeviceVersionResponse();
			break;
		case 26:
			pdu = new SI_DeviceFunListResponse();
			break;
		case 1:
			pdu = new SI_DeviceAttrResponse();
			break;
		case 2:
			pdu = new SI_DeviceDiskStateResponse();
			break;
		case 4:
			pdu = new SI_VideoPropertyResponse();
			break;
		case 10:
			pdu = new SI_TalkPropertyResponse();
			break;
		case 25:
			pdu = new SI_RecordEnableResponse();
			break;
		case 32:
			pdu = new SI_FrontCaptureResponse();
			break;
		}
		return pdu;
	}

	public boolean AV_GetSystemInfo(AV_HANDLE lMultiDeviceAgent,
									AV_IN_SystemInfo inSystemInfo,
									AV_OUT_SysInfo outSysInfo) {
		if (lMultiDeviceAgent == null
				|| !(lMultiDeviceAgent instanceof CDevice)
				|| inSystemInfo == null || outSysInfo == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) lMultiDeviceAgent;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		F6CommonRequest pdu = new F6CommonRequest();
		ListMethodResponse retPdu = new ListMethodResponse();
		// The one sequence number is set on the request and also passed to the push, so the reply
		// is matched back to this call.
		int nSequnceID = SequenceHelper.getNextID();
		pdu.mMethodName = inSystemInfo.strCfgName;
		pdu.m_nSequenceID = nSequnceID;
		pdu.m_session = device.getDevInfo().sessionId;

		// Any nonzero result from the push is reported as a wait timeout.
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
		} else if (retPdu.bRetResult) {
			outSysInfo.val = retPdu.value;
			return true;
		}
		return false;
	}
	public boolean getSystemInfo(AV_HANDLE lMultiDeviceAgent,
			AV_IN_SysInfo inSysInfo, AV_OUT_SysInfo outSysInfo) {
		if (null == lMultiDeviceAgent
				|| !(lMultiDeviceAgent instanceof CDevice) || null == inSysInfo
				|| null == outSysInfo) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) lMultiDeviceAgent;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		SI_SystemInfoGetRequest pdu = new SI_SystemInfoGetRequest();
		pdu.m_nType = inSysInfo.nType;
		pdu.m_nSubType = inSysInfo.nSubType;
		// All three lookups key on the same type, so the operation, the response PDU and the
		// processor always agree.
		OpType op = getCorrespondingOpType(inSysInfo.nType, inSysInfo.nSubType,
				inSysInfo.value);
		IPDU ret = getCorrespondingResponsePDU(inSysInfo.nType,
				inSysInfo.nSubType, inSysInfo.value);
		IInfoProcessor infoProcessor = getCorrespondingInfoProcessor(
				inSysInfo.nType, inSysInfo.nSubType, inSysInfo.value);
		// unsupported info type
		if (infoProcessor == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		COperate operate = new COperate(op);
		operate.setSRPDU(pdu, ret);
		// The processor runs only once the push has returned 0.
		if (device.pushOperate(operate, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		return infoProcessor.processPDU(ret, inSysInfo, outSysInfo);
	}
}
