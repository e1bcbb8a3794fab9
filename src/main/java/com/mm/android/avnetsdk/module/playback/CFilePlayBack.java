/*
 * Plays a local recording file through AVPlaySDK, acting as both the playback handle and the
 * player's event listener. playBackByFile opens and starts the file and keeps the play handle and
 * input parameters. The other control methods act on that handle until stopPlayback closes it and
 * sets it to null. Player callbacks are forwarded to the listener in the stored parameters, and
 * playback position is converted to AV_Time. m_playerState is written under the object lock by
 * pausePlayback and stopPlayback.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;

public class CFilePlayBack implements AV_HANDLE, IPlayListener {
	/**
	 * Set by playBackByFile and read by every callback to find the listener.
	 */
	private AV_IN_PlayBackByFile m_playbackParam = null;
	/**
	 * Pause only after a successful pause request, Stop after stopPlayback, otherwise Playing.
	 */
	private PlayerState m_playerState = PlayerState.Stop;
	// 开启播放后生成的句柄
	private IPlayHandle m_hPlayHandle = null;

	// 递归创建目录
	private boolean createFilePath(File fileUpLevel, String sPath) {
		// Creates one directory for each segment that ends in a slash and recurses on the rest.
		// For "a/b/c.jpg" it creates "a", then "a/b". The segment "c.jpg" has no slash, so the
		// nested call returns false without creating it, and that result is ignored.
		int nIndex = sPath.indexOf("/");
		File file = null;
		if (nIndex == -1) {
			return false;
		} else {
			if (nIndex == 0) {
				sPath = sPath.substring(nIndex + 1, sPath.length());
				nIndex = sPath.indexOf("/");
				if (nIndex == -1) {
					return false;
				}
			}
			String sPathDir = sPath.substring(0, nIndex);
			if (null == fileUpLevel)
				file = new File(sPathDir);
			else
				file = new File(fileUpLevel.getPath() + "/" + sPathDir);
			// An existing directory counts as success. Only a failed mkdir stops the walk.
			if (!(file.exists() || file.mkdir())) {
				return false;
			}
		}
		if (nIndex < sPath.length() - 1) {
			createFilePath(file, sPath.substring(nIndex + 1, sPath.length()));
		}
		return true;
	}

	public boolean closeAudio() {
		// Returns false without calling the player when no file is open.
		return null != m_hPlayHandle? AVPlaySDK.closeAudio(m_hPlayHandle) : false;
	}

	public void enableImageScale(boolean bEnable) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, bEnable);
	}

	public void enableRender(boolean bEnable) {
		AVPlaySDK.enableRender(m_hPlayHandle, bEnable);
	}

	public int getPlaySpeed() {
		int ret = -1;
		if (m_hPlayHandle != null) {
			ret = AVPlaySDK.getPlaySpeed(m_hPlayHandle);
		}
		return ret;
	}

	@Override
	public int onLostFrame(IPlayHandle playHandle) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle playHandle) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle playHandle, int nStart, int nEnd, int nCur) {
		// A start of 0 is treated as having no position, so the listener is not notified.
		if (nStart == 0) {
			return 0;
		}
		AV_Time startTime = ProtocolDefine.getAV_Time(nStart);
		AV_Time curTime = ProtocolDefine.getAV_Time(nCur);
		AV_Time endTime = ProtocolDefine.getAV_Time(nEnd);
		AV_PlayPosInfo pstPlayPosInfo = new AV_PlayPosInfo();
		pstPlayPosInfo.startTime = startTime;
		pstPlayPosInfo.curTime = curTime;
		pstPlayPosInfo.endTime = endTime;
		int ret = 0;
		if (m_playbackParam.playerEventListener != null) {
			ret = m_playbackParam.playerEventListener.onPlayPos(this,
					pstPlayPosInfo, null);
			// Reaching the end position reports playback as finished, right after the position
			// update.
			if(nCur == nEnd) {
				m_playbackParam.playerEventListener.playBackFinish(this);
			}
		}
		return ret;
	}

	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onPlayEvent(this, playEvent);
		}
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle playHandle, int nNewWidth, int nNewHeight) {
		if (m_playbackParam != null
				&& m_playbackParam.playerEventListener != null) {
			m_playbackParam.playerEventListener.onResolutionChange(this,
					nNewWidth, nNewHeight);
		}
		return 0;
	}

	public boolean openAudio() {
		return null != m_hPlayHandle? AVPlaySDK.openAudio(m_hPlayHandle) : false;
	}

	/**
	 * The player call runs outside the lock. A failed pause still records Playing, because only a
	 * successful pause records Pause.
	 */
	public boolean pausePlayback(boolean bPause) {
		boolean ret = AVPlaySDK.pause(m_hPlayHandle, bPause);
		synchronized (this) {
			if (bPause && ret) {
				m_playerState = PlayerState.Pause;
			} else {
				m_playerState = PlayerState.Playing;
			}
			return ret;
		}
	}

	public boolean playBackByFile(AV_IN_PlayBackByFile pstInParam,
			AV_OUT_PlayBackByFile pstOutParam) {
		boolean ret = false;
		if (pstInParam == null || pstInParam.FilePath == null
				|| pstInParam.playView == null) {
			return ret;
		}
		// Stored before opening the file so that callbacks fired during play can reach the
		// listener.
		m_playbackParam = pstInParam;
		m_hPlayHandle = AVPlaySDK.openFile(pstInParam.FilePath, false);
		if (m_hPlayHandle != null) {
			if (AVPlaySDK.play(m_hPlayHandle, m_playbackParam.playView, this)) {
				m_playerState = PlayerState.Playing;
				ret = true;
			} else {
				// A failed play releases the opened file, and the handle is cleared so that
				// null-checking methods report failure.
				AVPlaySDK.closeFile(m_hPlayHandle);
				m_hPlayHandle = null;
				ret = false;
			}
		}
		return ret;
	}

	public void playOneFrame() {
		if (m_playbackParam.playView != null) {
			AVPlaySDK.playOneFrame(m_hPlayHandle);
		}
	}
	
	/**
	 * Pauses around the position change, then resumes. Returns 0 on success and -1 if the position
	 * was rejected.
	 */
	public int seekPlay(AV_IN_Seek pstInParam, AV_OUT_Seek pstOutParam) {
		pausePlayback(true);
		// The target time becomes a second count and is narrowed to int for the player.
		long nPlayPos = ProtocolDefine.getSeconds(pstInParam.stuPlayPos);
		boolean bSetRet = AVPlaySDK.setPlayPos(m_hPlayHandle, (int)nPlayPos);
		pausePlayback(false);
		return !bSetRet ? -1 : 0;
	}

	public void setPlayOneFrameMode(boolean bPlayOneFrame) {
		if (m_playbackParam.playView != null) {
			AVPlaySDK.setPlayOneFrameMode(m_hPlayHandle, bPlayOneFrame);
		}
	}

	public boolean setPlaySpeed(int nSpeed) {
		boolean ret = false;
		if (m_hPlayHandle != null) {
			ret = AVPlaySDK.setPlaySpeed(m_hPlayHandle, nSpeed);
		}
		return ret;
	}

	public boolean snapPicture(String path, int picLength) {
		boolean ret = false;
		// Creates the parent directories first. The result is not checked, so the snapshot call
		// decides success.
		createFilePath(null, path);
		ret = AVPlaySDK.snapPicture(m_hPlayHandle, path, picLength);
		return ret;
	}

	public boolean startRecord(AV_IN_StartRecord pstInParam) {
		return m_hPlayHandle != null ? AVPlaySDK.startRecord(m_hPlayHandle,
				pstInParam.filePath) : false;
	}

	/**
	 * Locks against pausePlayback so the state cannot flip back to Playing in the middle of
	 * teardown.
	 */
	public void stopPlayback() {
		synchronized (this) {
			AVPlaySDK.stop(m_hPlayHandle);
			AVPlaySDK.closeFile(m_hPlayHandle);
			m_hPlayHandle = null;
			m_playerState = PlayerState.Stop;
		}
	}

	public void stopRecord() {
		if (m_hPlayHandle != null) {
			AVPlaySDK.stopRecord(m_hPlayHandle);
		}
	}
}
