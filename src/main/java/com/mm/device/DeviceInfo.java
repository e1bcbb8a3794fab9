package com.mm.device;

import java.io.Serializable;

/**
 * A device of the alarm and door modules, kept in DeviceDatabase: its address, account and serial
 * number. The protocol tells its kind (1 door station, 2 alarm box).
 */
public class DeviceInfo implements Serializable {
	private int id = -1;
	private int protocol;
	private int type;
	private String name;
	private String sn;
	private String ip;
	private String port;
	private String user;
	private String password;
	private String uuid;
	private boolean online;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * How the device was added (0 by serial number, 4 wired, 5 smart config).
	 */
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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Whether push messages are on for the device.
	 */
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * The id the device sends its push messages under: its serial number.
	 */
	public String getKey() {
		return sn;
	}

	public String getDeviceId() {
		return getKey();
	}

	/**
	 * The key its login is held under in LoginManager.
	 */
	public int getHandleId() {
		return id;
	}
}
