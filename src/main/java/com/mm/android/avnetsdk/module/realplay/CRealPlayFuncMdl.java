/*
 * Entry points that take an opaque AV_HANDLE, cast it to CRealPlay or CDevice, and call the
 * matching session method. Most of them check for a null handle first, record AV_Illegal_Param as
 * the last error, and return false or do nothing.
 */
package com.mm.android.avnetsdk.module.realplay;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.dahua.utility.LogHelper;

public class CRealPlayFuncMdl extends CFuncMdl {

	public void enableImageScale(AV_HANDLE objRealplay, boolean bEnabled) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).enableImageScale(bEnabled);
		}
	}

	public void enableRender(AV_HANDLE objRealplay, boolean bEnabled) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).enableRender(bEnabled);
		}
	}

	public void scaleOfEPTZ(AV_HANDLE objRealplay, float zoom) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).scale(zoom);
		}
	}

	public void setIdentityOfEPTZ(AV_HANDLE objRealplay) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).setIdentity();
		}
	}

	/**
	 * snapDirection is passed on as the full file path; directories before its last '/' are
	 * created first.
	 */
	public boolean snapPicture(AV_HANDLE objRealplay, String snapDirection, int nSnapType) {
		boolean bResult = false;
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			bResult = ((CRealPlay)objRealplay).snapPicture(snapDirection, nSnapType);
		}
		return bResult;
	}

	public void startEPTZ(AV_HANDLE objRealplay) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).startEPTZ();
		}
	}

	/**
	 * Returns the new session, or null when the device handle is null (last error
	 * AV_Invalid_Handle) or when startRealPlay fails.
	 */
	public AV_HANDLE startRealPlay(AV_HANDLE objDevice, AV_IN_RealPlay pstIn, AV_OUT_RealPlay pstOut) {
		CRealPlay realplay = null;

		Log.d("TIME", "startRealPlay start");
		LogHelper.d("startRealPlay", "startRealPlay start", new Throwable().getStackTrace()[0]);
		do {
			// Checked before the cast, so a null device handle sets AV_Invalid_Handle rather than
			// AV_Illegal_Param.
			if (null == objDevice) {
				CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
				break;
			}
			CDevice device = (CDevice) objDevice;
			realplay = new CRealPlay(device, pstIn.nChannelID);
			if (realplay.startRealPlay(pstIn, pstOut)) {
				 Log.d("TIME", "startRealPlay end");
				LogHelper.d("startRealPlay", "startRealPlay end", new Throwable().getStackTrace()[0]);
				break;
			} else {
				// The failed session is dropped here, and the caller gets null instead of a handle
				// it could pass to stopRealPlay.
				realplay = null;
			}
		} while (false);
		return realplay;
	}

	public boolean startRecord(AV_HANDLE objRealPlay,AV_IN_StartRecord pstIn, AV_OUT_StartRecord pstOut) {
		CRealPlay realPlay = (CRealPlay)objRealPlay;
		return realPlay.startRecord(pstIn, pstOut);
	}

	public void stopEPTZ(AV_HANDLE objRealplay) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).stopEPTZ();
		}
	}

	/**
	 * Returns false for a null handle or a session that is already stopped.
	 */
	public boolean stopRealPlay(AV_HANDLE objRealplay) {
		boolean bResult = false;
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			bResult = ((CRealPlay)objRealplay).stopRealPlay();
		}
		return bResult;
	}

	public boolean stopRecord(AV_HANDLE objRealplay) {
		boolean bResult = false;
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			bResult = ((CRealPlay)objRealplay).stopRecord();
		}
		return bResult;
	}

	public void translateOfEPTZ(AV_HANDLE objRealplay, float fdx, float fdy) {
		if(null == objRealplay) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else {
			((CRealPlay)objRealplay).translate(fdx, fdy);
		}
	}
}
