package com.mm.data;

import com.mm.android.direct.db.Channel;
import com.mm.android.direct.db.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of devicechannel.db (through com.mm.android.direct.db.ChannelManager) for the
 * screens of the other versions.
 */
public class ChannelManager2 {
	private static ChannelManager2 instance;

	public static synchronized ChannelManager2 getInstance() {
		if (instance == null) {
			instance = new ChannelManager2();
		}
		return instance;
	}

	/**
	 * The channel with this id, or null.
	 */
	public ChannelInfo getChannel(int channelId) {
		Channel channel = ChannelManager.instance().getChannelByID(channelId);
		return channel == null ? null : new ChannelInfo(channel);
	}

	public List<ChannelInfo> getChannelsByDevice(int deviceId) {
		List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		for (Channel channel : ChannelManager.instance().getChannelsByDid(deviceId)) {
			channels.add(new ChannelInfo(channel));
		}
		return channels;
	}

	/**
	 * The channel with this number on the device, or null.
	 */
	public ChannelInfo getChannel(int deviceId, int number) {
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, number);
		return channel == null ? null : new ChannelInfo(channel);
	}

	/**
	 * The device's numbered channels (preview channels left out).
	 */
	public int getChannelCount(int deviceId) {
		int count = 0;
		for (Channel channel : ChannelManager.instance().getChannelsByDid(deviceId)) {
			if (channel.getNum() >= 0) {
				count++;
			}
		}
		return count;
	}
}
