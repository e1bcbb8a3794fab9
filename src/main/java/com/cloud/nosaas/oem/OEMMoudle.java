package com.cloud.nosaas.oem;

/**
 * The OEM flags of this build: whether it is a customer's custom version, and which modules and
 * cloud services it offers. Each keeps its default (the Lite build's) until a setter replaces it.
 */
public class OEMMoudle {
	private static OEMMoudle instance;

	private boolean customVersion = false;
	private boolean enableDoorAlarm = false;
	private boolean needCloudAccount = true;
	private boolean needCloudStorage = true;

	public static synchronized OEMMoudle instance() {
		if (instance == null) {
			instance = new OEMMoudle();
		}
		return instance;
	}

	public boolean isCustomVersion() {
		return customVersion;
	}

	public void setCustomVersion(boolean customVersion) {
		this.customVersion = customVersion;
	}

	/** Door station and alarm box modules. */
	public boolean isEnableDoorAlarm() {
		return enableDoorAlarm;
	}

	public void setEnableDoorAlarm(boolean enableDoorAlarm) {
		this.enableDoorAlarm = enableDoorAlarm;
	}

	public boolean isNeedCloudAccount() {
		return needCloudAccount;
	}

	public void setNeedCloudAccount(boolean needCloudAccount) {
		this.needCloudAccount = needCloudAccount;
	}

	public boolean isNeedCloudStorage() {
		return needCloudStorage;
	}

	public void setNeedCloudStorage(boolean needCloudStorage) {
		this.needCloudStorage = needCloudStorage;
	}
}
