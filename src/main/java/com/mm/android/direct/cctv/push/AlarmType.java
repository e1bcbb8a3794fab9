package com.mm.android.direct.cctv.push;

/**
 * An entry of the push message filter: its text and the event type it keeps ("all", "other" or
 * an event key).
 */
public class AlarmType {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
