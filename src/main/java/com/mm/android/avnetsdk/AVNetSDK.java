/*
 * AV_Login returns the login handle that the device-level calls below take as hLoginID. The live
 * view, playback and talk calls return further handles, and the stop, render, audio, snapshot and
 * record calls take those. Each call looks up its module through CManager.instance() when it runs,
 * so the methods share no state of their own. Where one call serves several kinds of handle, the
 * runtime type of the handle picks the module.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.playback.CFilePlayBack;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_IN_IOControl;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarm;
import com.mm.android.avnetsdk.param.AV_IN_PushAlarmStop;
import com.mm.android.avnetsdk.param.AV_IN_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_GetDeviceInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_PushAlarm;
import com.mm.android.avnetsdk.param.AV_OUT_QueryIOControlState;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.RecordFileInfo;

/**
 * Static entry points of the device SDK. Each call hands its work to the CManager module that
 * owns it; a failed call leaves its reason for AV_GetLastError.
 */
public class AVNetSDK {

	// Error codes kept by CManager.setLastError. 0 means no error; -1, -2, -5, -7 and -9 are
	// used as literals elsewhere.
	public static final int AV_Illegal_Param = -3;
	public static final int AV_Invalid_Handle = -4;
	/**
	 * Set by the config modules when pushing a request to the device returns nonzero, whatever the
	 * cause.
	 */
	public static final int AV_NET_WAIT_TIMEOUT = -6;
	public static final int AV_Network_Error = -8;
	public static final int AV_NO_PERMISSION = -10;
	public static final int AV_CAN_NOT_SET_NOW = -11;
	public static final int AV_DEV_DISCONNECT = -12;
	public static final int AV_DEV_HAVE_LOGOUT = -13;
	/**
	 * Set by CBlindDetectConfig when ConfigUitl reports a protocol other than f6 or f5 for the
	 * config name.
	 */
	public static final int AV_Unsupport_Error = -14;
	public static final int AV_NO_Record = -15;
	public static final int AV_ALARM_OUT_NULL = -16;
	public static final int AV_ALARM_NOT_SUPPORT = -17;
	public static final int AV_OUT_OF_MEMORY = -18;

	/**
	 * Returns true when the SDK has already been started.
	 */
	public static boolean AV_SDKInit() {
		return CManager.instance().getInit();
	}

	public static void AV_Startup(String strPackageName) {
		CManager.instance().startup();
	}

	public static void AV_Cleanup() {
		CManager.instance().cleanup();
	}

	public static void AV_SetLogicControler(LogicControler logicControler) {
		// Set this before AV_Login: the OEM string and vendor filter in LogicControler are what
		// the login applies, so a later change cannot affect a login already made.
		CManager.instance().setLogicControler(logicControler);
	}

	/**
	 * The last error of the calling thread; it can be read once.
	 */
	public static int AV_GetLastError() {
		return CManager.instance().getLastError();
	}

	public static AV_HANDLE AV_Login(AV_IN_Login inParam, AV_OUT_Login outParam) {
		// The returned handle is what every device-level call below takes as hLoginID, and what
		// AV_Logout releases.
		return CManager.instance().getDeviceMdl().login(inParam, outParam);
	}

	public static void AV_Logout(AV_HANDLE hLoginID) {
		CManager.instance().getDeviceMdl().logout(hLoginID);
	}

	public static AV_HANDLE AV_RealPlay(AV_HANDLE hLoginID, AV_IN_RealPlay inParam, AV_OUT_RealPlay outParam) {
		// The render, scale, audio, snapshot and record calls below recognise a live view handle
		// only by its CRealPlay type.
		return CManager.instance().getReaplayMdl().startRealPlay(hLoginID, inParam, outParam);
	}

	public static boolean AV_StopRealPlay(AV_HANDLE hRealPlay) {
		// Takes the handle that AV_RealPlay returned, not the login handle.
		return CManager.instance().getReaplayMdl().stopRealPlay(hRealPlay);
	}

	/**
	 * Live view handles go to the live view module, every other handle to the playback module.
	 */
	public static void AV_EnableRender(AV_HANDLE hPlayHandle, boolean bEnable) {
		// A null handle is not a CRealPlay, so it also goes to the playback module.
		if (hPlayHandle instanceof CRealPlay) {
			CManager.instance().getReaplayMdl().enableRender(hPlayHandle, bEnable);
		} else {
			CManager.instance().getPlaybakMdl().enableRender(hPlayHandle, bEnable);
		}
	}

	public static void AV_EnableImageScale(AV_HANDLE hPlayHandle, boolean bEnable) {
		// Same dispatch as AV_EnableRender: any handle that is not a CRealPlay, null included,
		// goes to the playback module.
		if (hPlayHandle instanceof CRealPlay) {
			CManager.instance().getReaplayMdl().enableImageScale(hPlayHandle, bEnable);
		} else {
			CManager.instance().getPlaybakMdl().enableImageScale(hPlayHandle, bEnable);
		}
	}

	public static boolean AV_OpenAudio(AV_HANDLE hPlayHandle) {
		// Starts as false, so a handle of no known type returns false once the error is set.
		boolean bRet = false;
		// Unlike the render and record calls, audio checks all three play handle types and calls
		// the handle itself rather than a module; any other handle, null included, is rejected
		// with AV_Illegal_Param.
		if (hPlayHandle instanceof CRealPlay) {
			bRet = ((CRealPlay) hPlayHandle).openAudio();
		} else if (hPlayHandle instanceof CPlayBack) {
			bRet = ((CPlayBack) hPlayHandle).openAudio();
		} else if (hPlayHandle instanceof CFilePlayBack) {
			bRet = ((CFilePlayBack) hPlayHandle).openAudio();
		} else {
			// The facade sets the error itself here, because no module is called.
			CManager.instance().setLastError(AV_Illegal_Param);
		}
		return bRet;
	}

	public static boolean AV_CloseAudio(AV_HANDLE hPlayHandle) {
		boolean bRet = false;
		// Mirrors AV_OpenAudio: the same three types, and AV_Illegal_Param for any other handle.
		if (hPlayHandle instanceof CRealPlay) {
			bRet = ((CRealPlay) hPlayHandle).closeAudio();
		} else if (hPlayHandle instanceof CPlayBack) {
			bRet = ((CPlayBack) hPlayHandle).closeAudio();
		} else if (hPlayHandle instanceof CFilePlayBack) {
			bRet = ((CFilePlayBack) hPlayHandle).closeAudio();
		} else {
			CManager.instance().setLastError(AV_Illegal_Param);
		}
		return bRet;
	}

	public static boolean AV_SnapPicture(AV_HANDLE hPlayHandle, String strFileName, int nQuality) {
		// The module that owns the handle takes the snapshot; a handle that is not a CRealPlay,
		// null included, is passed to the playback module without a type check.
		if (hPlayHandle instanceof CRealPlay) {
			return CManager.instance().getReaplayMdl().snapPicture(hPlayHandle, strFileName, nQuality);
		}
		return CManager.instance().getPlaybakMdl().snapPicture(hPlayHandle, strFileName, nQuality);
	}

	public static boolean AV_StartRecord(AV_HANDLE hPlayHandle, AV_IN_StartRecord inParam, AV_OUT_StartRecord outParam) {
		// Recording follows the same split as the snapshot, so AV_StopRecord must be given the
		// same handle to reach the same module.
		if (hPlayHandle instanceof CRealPlay) {
			return CManager.instance().getReaplayMdl().startRecord(hPlayHandle, inParam, outParam);
		}
		return CManager.instance().getPlaybakMdl().startRecord(hPlayHandle, inParam, outParam);
	}

	public static boolean AV_StopRecord(AV_HANDLE hPlayHandle) {
		if (hPlayHandle instanceof CRealPlay) {
			return CManager.instance().getReaplayMdl().stopRecord(hPlayHandle);
		}
		return CManager.instance().getPlaybakMdl().stopRecord(hPlayHandle);
	}

	public static boolean AV_ControlPTZ(AV_HANDLE hLoginID, AV_IN_PTZ inParam, AV_OUT_PTZ outParam) {
		// PTZ takes the login handle, not a play handle, and the control module serves it.
		return CManager.instance().getCtrlMdl().ControlPTZ(hLoginID, inParam, outParam);
	}

	public static AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime inParam,
			AV_OUT_PlayBackByTime outParam) {
		// Playback by time needs a login; the handle it returns is the hPlayBack that the pause,
		// seek, speed, frame and download calls take.
		return CManager.instance().getPlaybakMdl().AV_PlayBackByTime(hLoginID, inParam, outParam);
	}

	public static AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile inParam, AV_OUT_PlayBackByFile outParam) {
		// Unlike playback by time, this call passes no login handle; only inParam and outParam
		// reach the playback module.
		return CManager.instance().getPlaybakMdl().AV_PlayBackByFile(inParam, outParam);
	}

	public static void AV_StopPlayBack(AV_HANDLE hPlayBack) {
		// Returns nothing, so a caller cannot tell from this call whether the handle was stopped.
		CManager.instance().getPlaybakMdl().AV_StopPlayBack(hPlayBack);
	}

	public static boolean AV_PausePlayBack(AV_HANDLE hPlayBack, AV_IN_Pause inParam, AV_OUT_Pause outParam) {
		return CManager.instance().getPlaybakMdl().AV_PausePlayBack(hPlayBack, inParam, outParam);
	}

	/**
	 * 0 when the seek was made, 2 when no record covers the time, -1 for a bad handle.
	 */
	public static int AV_SeekPlayBack(AV_HANDLE hPlayBack, AV_IN_Seek inParam, AV_OUT_Seek outParam) {
		// The int result, rather than a boolean, keeps the no-record case apart from a failure.
		return CManager.instance().getPlaybakMdl().AV_SeekPlayBack(hPlayBack, inParam, outParam);
	}

	public static boolean AV_SetPlaySpeed(AV_HANDLE hPlayBack, int nSpeed) {
		// The range of nSpeed is not checked here.
		return CManager.instance().getPlaybakMdl().AV_SetPlaySpeed(hPlayBack, nSpeed);
	}

	public static int AV_getPlaySpeed(AV_HANDLE hPlayBack) {
		return CManager.instance().getPlaybakMdl().AV_getPlaySpeed(hPlayBack);
	}

	public static void AV_PlayOneFrame(AV_HANDLE hPlayBack) {
		CManager.instance().getPlaybakMdl().AV_PlayOneFrame(hPlayBack);
	}

	public static void AV_SetPlayOneFrameMode(AV_HANDLE hPlayBack, boolean bPlayOneFrame) {
		CManager.instance().getPlaybakMdl().AV_SetPlayOneFrameMode(hPlayBack, bPlayOneFrame);
	}

	public static boolean AV_StartDownloadFile(AV_HANDLE hPlayBack, RecordFileInfo recordFileInfo) {
		// Needs an open playback handle as well as the file info.
		return CManager.instance().getPlaybakMdl().AV_StartDownloadFile(hPlayBack, recordFileInfo);
	}

	public static AV_HANDLE AV_StartTalk(AV_HANDLE hLoginID, AV_IN_Talk inParam, AV_OUT_Talk outParam) {
		// Talk runs under a login; the handle returned here is the one AV_StopTalk takes.
		return CManager.instance().getTalkMdl().AV_StartTalk(hLoginID, inParam, outParam);
	}

	public static void AV_StopTalk(AV_HANDLE hTalk) {
		CManager.instance().getTalkMdl().AV_StopTalk(hTalk);
	}

	public static boolean AV_QueryTalkFormat(AV_HANDLE hLoginID, AV_IN_TalkFormat inParam, AV_OUT_TalkFormat outParam) {
		// The config module serves the talk format query, not the talk module, and the query needs
		// only a login handle.
		return CManager.instance().getConfigMdl().AV_QueryTalkFormat(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		return CManager.instance().getConfigMdl().AV_GetDeviceConfig(hLoginID, inParam, outParam);
	}

	public static boolean AV_SetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		return CManager.instance().getConfigMdl().AV_SetDeviceConfig(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam,
			AV_OUT_NewConfigEx outParam) {
		// AV_IN_NewConfigEx is the parameter type CBlindDetectConfig takes; there strCfgName
		// selects the protocol and nChannelID -1 means every channel.
		return CManager.instance().getConfigMdl().AV_GetNewDeviceConfigEx(hLoginID, inParam, outParam);
	}

	public static boolean AV_SetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam,
			AV_OUT_NewConfigEx outParam) {
		return CManager.instance().getConfigMdl().AV_SetNewDeviceConfigEx(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetConfigCaps(AV_HANDLE hLoginID, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam) {
		return CManager.instance().getConfigMdl().AV_GetConfigCaps(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetAlarmCaps(AV_HANDLE hLoginID, AV_IN_AlarmCaps inParam, AV_OUT_AlarmCaps outParam) {
		return CManager.instance().getConfigMdl().AV_GetAlarmCaps(hLoginID, inParam, outParam);
	}

	public static boolean AV_QuerrySystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		return CManager.instance().getSysInfoMdl().getSystemInfo(hLoginID, inParam, outParam);
	}

	public static boolean AV_QuerryUserInfo(AV_HANDLE hLoginID, AV_IN_QueryUserInfo inParam,
			AV_OUT_QueryUserInfo outParam) {
		// The user query is answered by the user info module's permission check.
		return CManager.instance().getUserInfoMdl().hasPermission(hLoginID, inParam, outParam);
	}

	public static boolean AV_OperateAccount(AV_HANDLE hLoginID, AV_IN_OperateAccount inParam,
			AV_OUT_OperateAccount outParam) {
		return CManager.instance().getUserInfoMdl().operateUser(hLoginID, inParam, outParam);
	}

	public static boolean AV_QueryIOControlState(AV_HANDLE hLoginID, AV_IN_QueryIOControlState inParam,
			AV_OUT_QueryIOControlState outParam) {
		// The IO state is read with an in and out pair, while AV_IOControl takes only inParam.
		return CManager.instance().getIOCtrMdl().QueryIOControlState(hLoginID, inParam, outParam);
	}

	public static boolean AV_IOControl(AV_HANDLE hLoginID, AV_IN_IOControl inParam) {
		return CManager.instance().getIOCtrMdl().IOControl(hLoginID, inParam);
	}

	public static boolean AV_StartPushAlarm(AV_HANDLE hLoginID, AV_IN_PushAlarm inParam, AV_OUT_PushAlarm outParam) {
		// Starting and stopping the alarm push both take the login handle; the stop takes no out
		// parameter.
		return CManager.instance().getPushMdl().AV_StartPushAlarm(hLoginID, inParam, outParam);
	}

	public static boolean AV_StopPushAlarm(AV_HANDLE hLoginID, AV_IN_PushAlarmStop inParam) {
		return CManager.instance().getPushMdl().AV_StopPushAlarm(hLoginID, inParam);
	}

	public static boolean AV_GetRemoteDeviceInfo(AV_HANDLE hLoginID, AV_IN_GetDeviceInfo inParam,
			AV_OUT_GetDeviceInfo outParam) {
		// Goes to the remote device module's call for all device information.
		return CManager.instance().getRemoteDeviceFuncMdl().getDeviceInfoAll(hLoginID, inParam, outParam);
	}

	public static boolean AV_GetCallState(AV_HANDLE hLoginID, AV_IN_GetCallState inParam, AV_OUT_GetCallState outParam) {
		// The call state, attach, detach, disconnect and open door calls all go to the access
		// control module.
		return CManager.instance().getAccessControlMdl().getCallState(hLoginID, inParam, outParam);
	}

	public static boolean AV_AttachCallState(AV_HANDLE hLoginID, AV_IN_AttachCallState inParam,
			AV_OUT_AttachCallState outParam) {
		return CManager.instance().getAccessControlMdl().attachCallState(hLoginID, inParam, outParam);
	}

	/**
	 * 1 when the device accepted the detach, 0 otherwise.
	 */
	public static int AV_DetacgCallState(AV_HANDLE hLoginID, AV_IN_DetachCallState inParam,
			AV_OUT_DetachCallState outParam) {
		// The module's boolean becomes 1 or 0 here, while the other access control calls return it
		// as it is.
		return CManager.instance().getAccessControlMdl().detachCallState(hLoginID, inParam, outParam) ? 1 : 0;
	}

	public static boolean AV_VTODisconnect(AV_HANDLE hLoginID, AV_IN_Disconnect inParam, AV_OUT_Disconnect outParam) {
		return CManager.instance().getAccessControlMdl().disconnect(hLoginID, inParam, outParam);
	}

	public static boolean AV_OpenDoor(AV_HANDLE hLoginID, AV_IN_OpenDoor inParam, AV_OUT_OpenDoor outParam) {
		return CManager.instance().getAccessControlMdl().openDoor(hLoginID, inParam, outParam);
	}
}
