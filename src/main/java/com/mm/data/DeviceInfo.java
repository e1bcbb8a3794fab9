package com.mm.data;

import com.mm.android.direct.db.Device;

/**
 * A device as the screens of the other versions see it: a view on its row of the devices table
 * (com.mm.android.direct.db.Device).
 */
public class DeviceInfo {
	private final Device device;

	public DeviceInfo(Device device) {
		this.device = device;
	}

	Device getDevice() {
		return device;
	}

	public int getId() {
		return device.getId();
	}

	public String getName() {
		return device.getDeviceName();
	}

	public int getChannelCount() {
		return device.getChannelCount();
	}

	/**
	 * Whether the device has a preview (zero) channel besides its numbered ones.
	 */
	public boolean hasExtraChannel() {
		return device.isSupportPreview();
	}

	public String getAddress() {
		return device.getIp();
	}

	/**
	 * The port as stored; 0 when the stored text is no number.
	 */
	public int getPort() {
		try {
			return Integer.parseInt(device.getPort().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getUserName() {
		return device.getUserName();
	}

	public String getPassword() {
		return device.getPassWord();
	}

	/**
	 * The device's own id, which push subscriptions are made under; stored by
	 * DeviceManager.saveDevice.
	 */
	public String getUuid() {
		return device.getUid();
	}

	public void setUuid(String uuid) {
		device.setUid(uuid);
	}

	/**
	 * Door stations (VTO) report calls nobody answered.
	 */
	public boolean isNoAnswerCallSupported() {
		return device.isHasVTO();
	}
}
