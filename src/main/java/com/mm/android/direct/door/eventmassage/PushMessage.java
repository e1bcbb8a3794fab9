package com.mm.android.direct.door.eventmassage;

/**
 * A door push message as PushMessageStore reads it: its id, event types (old and current), the
 * door station it came from (id, stored name and current name), extra data, time and whether it
 * was read.
 */
public class PushMessage {
	public String id;
	public String oldType;
	public String type;
	public int deviceId;
	public String extData;
	public String rawDeviceName;
	public String time;
	public String deviceName;
	public boolean read;
}
