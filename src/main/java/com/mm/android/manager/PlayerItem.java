package com.mm.android.manager;

import com.mm.android.direct.db.Channel;

/**
 * The channel shown in one live window, and whether that window is recording.
 */
public class PlayerItem {
	private Channel channel;
	private boolean recording;

	public PlayerItem(Channel channel) {
		this.channel = channel;
	}

	public Channel getChannel() {
		return channel;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}
}
