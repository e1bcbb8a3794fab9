package com.mm.device;

import java.io.Serializable;

/**
 * A part of an alarm box: a detector or siren on one of its alarm inputs (partId). Type 9 is a
 * wired input of the box itself, which the box does not list among its wireless devices. scenes
 * holds the scenes the part is armed in (SnResolver.Mode bits); modeState its state while a mode
 * is being set up.
 */
public class PartInfo implements Serializable {
	private int deviceId;
	private String boxSn;
	private String sn;
	private int partId;
	private int type;
	private String name;
	private boolean armed;
	private boolean online;
	private boolean powerOn;
	private int scenes;
	private Integer modeState;

	/**
	 * Unique among all parts: the box's serial number and the alarm input.
	 */
	public String getId() {
		return boxSn + "_" + partId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getBoxSn() {
		return boxSn;
	}

	public void setBoxSn(String boxSn) {
		this.boxSn = boxSn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getPartId() {
		return partId;
	}

	public void setPartId(int partId) {
		this.partId = partId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isArmed() {
		return armed;
	}

	public void setArmed(boolean armed) {
		this.armed = armed;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public int getScenes() {
		return scenes;
	}

	public void setScenes(int scenes) {
		this.scenes = scenes;
	}

	public Integer getModeState() {
		return modeState;
	}

	public void setModeState(Integer modeState) {
		this.modeState = modeState;
	}
}
