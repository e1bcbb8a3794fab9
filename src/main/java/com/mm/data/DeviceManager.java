package com.mm.data;

import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.logic.device.login.ConnectionManager;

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

	/**
	 * The device with this id, or null.
	 */
	public DeviceInfo getDeviceById(int id) {
		Device device = com.mm.android.direct.db.DeviceManager.instance().getDeviceByID(id);
		return device == null ? null : new DeviceInfo(device);
	}

	/**
	 * Stores the device's row, its uuid included.
	 */
	public void saveDevice(DeviceInfo info) {
		Device device = info.getDevice();
		com.mm.android.direct.db.DeviceManager.instance().updateDevice(device);
		synchronized (DBHelper.instance()) {
			DBHelper.instance().getDatabase().execSQL("UPDATE devices SET uid = ? WHERE id = ?",
					new Object[] { device.getUid(), device.getId() });
		}
	}

	/** A device state: connected. */
	public static final int STATE_CONNECTED = 1;

	/**
	 * All the devices, in table order.
	 */
	public List<DeviceInfo> getDeviceList() {
		return getDevices(TYPE_VIDEO);
	}

	/**
	 * Sets the state of the devices with this name: any state but STATE_CONNECTED drops their
	 * login, so they are reached anew when next used.
	 */
	public void setDeviceState(String name, int state) {
		if (state == STATE_CONNECTED) {
			return;
		}
		for (DeviceInfo device : getDeviceList()) {
			if (device.getName().equals(name)) {
				ConnectionManager.getInstance().logout(device.getId());
			}
		}
	}
}
