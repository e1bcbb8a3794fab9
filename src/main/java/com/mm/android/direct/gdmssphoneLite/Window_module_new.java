/*
 * Plain holder for one window's playback state: a play-success flag, a playing flag, a VTO flag
 * and a playback player handle, each with a getter and setter.
 */
package com.mm.android.direct.gdmssphoneLite;

import com.mm.android.avnetsdk.param.AV_HANDLE;

public class Window_module_new {

	private boolean isPlaySuccess = false;	//是否播放成功

	private boolean isPlaying = false;		//是否正在播放
	
	private AV_HANDLE playbackPlayer = null;	// history player handler

	private boolean isVTO = false;

	public AV_HANDLE getPlaybackPlayer() {
		return playbackPlayer;
	}

	/**
	 * Returns all four fields to false or null; the handle is only dropped here, not closed.
	 */
	public void init() {
		isPlaySuccess = false;
		isPlaying = false;
		isVTO = false;
		playbackPlayer = null;
	}
	
	public boolean isPlaySuccess() {
		return isPlaySuccess;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}
	
	public boolean isVTO() {
		return isVTO;
	}
	
	public void setPlaySuccess(boolean isPlaySuccess) {
		this.isPlaySuccess = isPlaySuccess;
	}
	
	public void setPlaybackPlayer(AV_HANDLE playbackPlayer) {
		this.playbackPlayer = playbackPlayer;
	}
	
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	public void setVTO(boolean isVTO) {
		this.isVTO = isVTO;
	}
	
}
