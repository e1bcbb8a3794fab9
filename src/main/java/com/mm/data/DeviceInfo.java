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
}
