package com.mm.data;

/**
 * One push subscription of a device: a row of the pushs table of devicechannel.db, the event type
 * of a channel that pushes, with the device's uuid, the push type (what a message opens) and when
 * the subscription ends (ms).
 */
public class PushConfig {
	private final int channelId;
	private final int deviceId;
	private final String uuid;
	private final String eventType;
	private final int pushType;
	private final long expireTime;

	public PushConfig(int channelId, int deviceId, String uuid, String eventType, int pushType, long expireTime) {
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.uuid = uuid;
		this.eventType = eventType;
		this.pushType = pushType;
		this.expireTime = expireTime;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getEventType() {
		return eventType;
	}

	public int getPushType() {
		return pushType;
	}

	public long getExpireTime() {
		return expireTime;
	}
}
