package com.mm.device;

/**
 * A door station (protocol 1): whether its push messages are subscribed (1) or not (0), and the
 * topic it pushes under, if it has one.
 */
public class PushDevice extends DeviceInfo {
	private int pushState;
	private String pushTopic;

	public int getPushState() {
		return pushState;
	}

	public void setPushState(int pushState) {
		this.pushState = pushState;
	}

	public String getPushTopic() {
		return pushTopic;
	}

	public void setPushTopic(String pushTopic) {
		this.pushTopic = pushTopic;
	}
}
