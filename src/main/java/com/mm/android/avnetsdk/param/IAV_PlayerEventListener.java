package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.PlayEvent;

import java.util.List;

/**
 * Player and playback events of a live view or playback session.
 */
public interface IAV_PlayerEventListener {
	public void onPlayEvent(AV_HANDLE hHandle, PlayEvent event);

	public void onFrameLost(AV_HANDLE hHandle);

	public void onNotSupportedEncode(AV_HANDLE hHandle);

	public void onResolutionChange(AV_HANDLE hHandle, int nWidth, int nHeight);

	public void onFrameRateChange(AV_HANDLE hHandle, int nFrameRate);

	public void playBackFinish(AV_HANDLE hHandle);

	public int onPlayPos(AV_HANDLE hHandle, AV_PlayPosInfo pPlayPos, Object objUserParam);

	/**
	 * The record files found for a playback by time, and the span from the first file's start to
	 * the last file's end.
	 */
	public void onRecordInfo(Object objUserParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> lstRecordInfo);
}
