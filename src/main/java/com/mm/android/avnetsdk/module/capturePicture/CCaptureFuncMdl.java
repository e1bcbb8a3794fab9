/*
 * Entry points for snapshots. createCapture checks the arguments and the connection, builds a
 * CCapture (which registers itself with the device) and attaches the listener, but sends nothing.
 * startCapture and stopCapture cast the handle back and delegate. A null handle sets
 * AV_Illegal_Param; createCapture also sets AV_DEV_DISCONNECT for a disconnected device.
 */
package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Capture;
import com.mm.android.avnetsdk.param.AV_OUT_Capture;
import com.mm.android.avnetsdk.param.IAV_CaptureDataListener;

public class CCaptureFuncMdl extends CFuncMdl {

	public AV_HANDLE createCapture(AV_HANDLE devHandle, AV_IN_Capture inParam, AV_OUT_Capture outParam) {
		if (devHandle == null || inParam == null || outParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}
				
		IAV_CaptureDataListener listener = inParam.captureListener;

		CDevice device = (CDevice)devHandle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return null;
		}
		
		CCapture capture = new CCapture(device, inParam);
		capture.setCaptureListener(listener);
				

		return capture;
	}

	public int startCapture(AV_HANDLE capHandle) {
		
		if (capHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return -1;
		}
		
		// Returns the sequence ID to pass later to stopCapture, or -1 on failure.
		return ((CCapture)capHandle).startCapture();
	}

	public boolean stopCapture(AV_HANDLE capHandle, int SequenceID) {

		if (capHandle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		return ((CCapture)capHandle).stopCapture(SequenceID);
	}
	
}
