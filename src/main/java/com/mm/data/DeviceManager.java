package com.mm.data;

import com.mm.android.direct.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of devicechannel.db (through com.mm.android.direct.db.DeviceManager) for the screens
 * of the other versions.
 */
public class DeviceManager {
	/** Kind of device: cameras and recorders, the only kind the devices table holds. */
	public static final int TYPE_VIDEO = 0;

	private static DeviceManager instance;

	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	/**
	 * The devices of the given kind, in table order.
	 */
	public List<DeviceInfo> getDevices(int type) {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		if (type == TYPE_VIDEO) {
			for (Device device : com.mm.android.direct.db.DeviceManager.instance().getAllDevice()) {
				devices.add(new DeviceInfo(device));
			}
		}
		return devices;
	}

	/**
	 * The device the channel belongs to, or null.
	 */
	public DeviceInfo getDeviceByChannel(int channelId) {
		Device device = com.mm.android.direct.db.DeviceManager.instance().getDeviceByChannelID(channelId);
		return device == null ? null : new DeviceInfo(device);
	}
}
