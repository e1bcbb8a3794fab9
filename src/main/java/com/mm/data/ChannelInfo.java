package com.mm.data;

import com.mm.android.direct.db.Channel;

/**
 * A channel as the screens of the other versions see it: a view on its row of the channels table.
 */
public class ChannelInfo {
	private final Channel channel;

	public ChannelInfo(Channel channel) {
		this.channel = channel;
	}

	public int getId() {
		return channel.getId();
	}

	public String getName() {
		return channel.getName();
	}

	/**
	 * The channel's number on its device (0-based; negative for a preview channel).
	 */
	public int getNumber() {
		return channel.getNum();
	}

	/**
	 * -1 for a numbered channel; for a preview (zero) channel, its split type.
	 */
	public int getType() {
		return channel.getPreviewNo();
	}

	/**
	 * As getNumber.
	 */
	public int getNum() {
		return getNumber();
	}

	/**
	 * Whether calls come in on this channel (a door station channel).
	 */
	public boolean isCallEnabled() {
		return channel.isVTO();
	}
}
