/*
 * Validates the arguments and the device state, then builds a GPS subscription bound to the
 * device, attaches the caller's listener and sends the subscribe request. The returned handle is
 * that subscription object, and stopGPSAlarm casts it back to send the stop request. On failure
 * null is returned, with the last error set for bad arguments or a disconnected device but not
 * when sending fails.
 */
package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_GPS;
import com.mm.android.avnetsdk.param.AV_OUT_GPS;
import com.mm.android.avnetsdk.param.IAV_GPSListener;

public class CAlarmSubscibeFuncMdl extends CFuncMdl {

	public AV_HANDLE sendGPSAlarm(AV_HANDLE handle, AV_IN_GPS inParam, AV_OUT_GPS outParam) {
		 
		if (handle == null || inParam == null || outParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return null;
		}

		boolean start = inParam.start;
		int keepTime = inParam.keepTime;
		int interlTime = inParam.interlTime;
		IAV_GPSListener listener = inParam.listener;

		// The device handle must be a CDevice, or the cast throws ClassCastException.
		CDevice device = (CDevice)handle;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return null;
		}

		CGpsSubscibe gps = new CGpsSubscibe(device);

		gps.setGpsListener(listener);

		boolean send = gps.sendGpsSubscibe(start, keepTime, interlTime);
		if (send) {
			return gps;
		} 
		return null;
	}

	public void stopGPSAlarm(AV_HANDLE handle) {
		if (handle == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return;
		}
		((CGpsSubscibe)handle).stopGpsSubscibe();
		return;
	}

}
