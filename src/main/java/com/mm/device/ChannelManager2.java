package com.mm.device;

/**
 * The video channels of the alarm boxes and door stations.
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
	 * Adds count channels to the device, named prefix followed by their number (1..count).
	 */
	public void addChannel(int deviceId, int count, String prefix) {
		ChannelManager.addChannels(deviceId, count, prefix, 0);
	}
}
