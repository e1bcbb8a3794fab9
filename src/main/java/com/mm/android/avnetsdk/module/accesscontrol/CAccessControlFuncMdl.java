/*
 * Access-control requests for a connected device: attach and detach call state, read a call's
 * state, disconnect and open a door. Each method follows one pattern. It rejects null arguments
 * with AV_Illegal_Param and a disconnected device with AV_DEV_DISCONNECT, then builds a request
 * carrying the device session id and the caller's target. It sends the request through
 * pushAsSequenceOperate with the wait time from CManager's network params and returns true only
 * when the response's result flag is true. Errors go to CManager's per-thread last-error store for
 * the caller to read.
 */
package com.mm.android.avnetsdk.module.accesscontrol;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.protocolstack.AttachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.AttachCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.DetachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.DetachCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.GetCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.GetCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.OpenDoorRequest;
import com.mm.android.avnetsdk.protocolstack.OpenDoorResponse;
import com.mm.android.avnetsdk.protocolstack.VTODisconnectRequest;
import com.mm.android.avnetsdk.protocolstack.VTODisconnectResponse;

public class CAccessControlFuncMdl {

	/**
	 * The handle must be a CDevice, as it is cast unchecked; mO must be non-null but is not
	 * written. A -1 from the send records AV_NET_WAIT_TIMEOUT, while any other return with a false
	 * result returns false without recording an error. getLastError then gives 0 unless an older
	 * code on this thread is still unread.
	 */
	public boolean attachCallState(AV_HANDLE handle, AV_IN_AttachCallState mI, AV_OUT_AttachCallState mO) {
		boolean ret = false;
		if (null == handle || null == mI || null == mO) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice dev = (CDevice) handle;

		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}

		AttachCallStateRequest req = new AttachCallStateRequest();
		req.m_session = dev.getDevInfo().sessionId;
		req.m_target = mI.target;
		AttachCallStateResponse resp = new AttachCallStateResponse();
		// Only -1 counts as a send failure; for every other return value the response's result
		// flag decides the outcome.
		int rt = dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		if (-1 == rt) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (true == resp.m_result) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Same checks, send and error handling as attachCallState but with a DetachCallStateRequest;
	 * mO is left unwritten.
	 */
	public boolean detachCallState(AV_HANDLE handle, AV_IN_DetachCallState mI, AV_OUT_DetachCallState mO) {
		boolean ret = false;
		if (null == handle || null == mI || null == mO) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice dev = (CDevice) handle;

		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}

		DetachCallStateRequest req = new DetachCallStateRequest();
		req.m_session = dev.getDevInfo().sessionId;
		req.m_target = mI.target;
		DetachCallStateResponse resp = new DetachCallStateResponse();
		int rt = dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		if (-1 == rt) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (true == resp.m_result) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Unlike attach and detach, the request also carries mI.callID next to the target; mO is left
	 * unwritten.
	 */
	public boolean disconnect(AV_HANDLE handle, AV_IN_Disconnect mI, AV_OUT_Disconnect mO) {
		boolean ret = false;
		if (null == handle || null == mI || null == mO) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice dev = (CDevice) handle;

		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}

		VTODisconnectRequest req = new VTODisconnectRequest();
		req.m_session = dev.getDevInfo().sessionId;
		req.m_callID = mI.callID;
		req.m_target = mI.target;
		VTODisconnectResponse resp = new VTODisconnectResponse();
		int rt = dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		if (-1 == rt) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (true == resp.m_result) {
			ret = true;
		}
		return ret;
	}

	/**
	 * The only method here that fills its output. mO.callState is copied from the response only
	 * when the result flag is true; on timeout or a false result, mO keeps whatever it held.
	 */
	public boolean getCallState(AV_HANDLE handle, AV_IN_GetCallState mI, AV_OUT_GetCallState mO) {
		boolean ret = false;
		if (null == handle || null == mI || null == mO) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice dev = (CDevice) handle;

		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}

		GetCallStateRequest req = new GetCallStateRequest();
		req.m_session = dev.getDevInfo().sessionId;
		req.m_callID = mI.callID;
		req.m_target = mI.target;
		GetCallStateResponse resp = new GetCallStateResponse();
		int rt = dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		if (-1 == rt) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (true == resp.m_result) {
			mO.callState = resp.m_callState;
			ret = true;
		}
		return ret;
	}

	/**
	 * Sends only the session id and target, with no call id; mO is required but left unwritten.
	 */
	public boolean openDoor(AV_HANDLE handle, AV_IN_OpenDoor mI, AV_OUT_OpenDoor mO) {
		boolean ret = false;
		if (null == handle || null == mI || null == mO) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return ret;
		}
		CDevice dev = (CDevice) handle;

		if (dev.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return ret;
		}

		OpenDoorRequest req = new OpenDoorRequest();
		req.m_session = dev.getDevInfo().sessionId;
		req.m_target = mI.target;
		OpenDoorResponse resp = new OpenDoorResponse();
		int rt = dev.pushAsSequenceOperate(req, resp, req.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		if (-1 == rt) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (true == resp.m_result) {
			ret = true;
		}
		return ret;
	}

}
