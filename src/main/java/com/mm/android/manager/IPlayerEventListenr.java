package com.mm.android.manager;

import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.direct.db.Channel;

/**
 * Events of the live windows that RealplayerManager plays, by window index.
 */
public interface IPlayerEventListenr {
	/**
	 * A window's channel was opened (or failed to open); bShow is true when it was already playing.
	 */
	public void onPlayResult(boolean bSuccess, int index, Channel channel, AV_Login_ErrorCode errorCode, boolean bShow);

	public void onPlayStatus(PlayEvent event, int index);

	public void onPlayPosition(int index, int channel, int time, int timeStamp);

	public void onResolutionChange(int index, int width, int height);

	public void onNotSupportedEncode(int index);

	public void onFrameRateChange(int index, int frameRate);

	public void onFrameLost(int index);
}
