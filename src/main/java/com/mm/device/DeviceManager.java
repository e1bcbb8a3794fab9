/*
 * Keeps the alarm boxes and door stations of DeviceDatabase's devices table, turning each row into
 * the DeviceInfo class its protocol calls for. Every lookup goes through query, which reads
 * matching rows in id order, and first, which keeps the lowest id; every write goes through
 * values, which maps a device back to columns.
 */
package com.mm.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm boxes and door stations of DeviceDatabase. A kind is the devices' protocol: 1 door
 * station (read as PushDevice), 2 alarm box (read as AlarmBoxSource).
 */
public class DeviceManager {
	private static DeviceManager instance;

	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	private static DeviceInfo read(Cursor cursor) {
		int protocol = cursor.getInt(cursor.getColumnIndex("protocol"));
		DeviceInfo device;
		// Only protocol 1 rows have their push columns read; a row of any protocol other than 1 or
		// 2 becomes a plain DeviceInfo.
		if (protocol == 2) {
			device = new AlarmBoxSource();
		} else if (protocol == 1) {
			PushDevice pushDevice = new PushDevice();
			pushDevice.setPushState(cursor.getInt(cursor.getColumnIndex("pushstate")));
			pushDevice.setPushTopic(cursor.getString(cursor.getColumnIndex("pushtopic")));
			device = pushDevice;
		} else {
			device = new DeviceInfo();
		}
		device.setId(cursor.getInt(cursor.getColumnIndex("id")));
		device.setProtocol(protocol);
		device.setType(cursor.getInt(cursor.getColumnIndex("type")));
		device.setName(cursor.getString(cursor.getColumnIndex("name")));
		device.setSn(cursor.getString(cursor.getColumnIndex("sn")));
		device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
		device.setPort(cursor.getString(cursor.getColumnIndex("port")));
		device.setUser(cursor.getString(cursor.getColumnIndex("user")));
		device.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		device.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		device.setOnline(cursor.getInt(cursor.getColumnIndex("online")) == 1);
		return device;
	}

	private static ContentValues values(DeviceInfo device) {
		// The id is never put, so an insert takes the table's next id and an update keeps the
		// row's id.
		ContentValues values = new ContentValues();
		values.put("protocol", device.getProtocol());
		values.put("type", device.getType());
		values.put("name", device.getName());
		values.put("sn", device.getSn());
		values.put("ip", device.getIp());
		values.put("port", device.getPort());
		values.put("user", device.getUser());
		values.put("password", device.getPassword());
		values.put("uuid", device.getUuid());
		values.put("online", device.isOnline() ? 1 : 0);
		// Devices that are not PushDevice leave the push columns out: an update keeps what the row
		// held, an insert leaves them null.
		if (device instanceof PushDevice) {
			values.put("pushstate", ((PushDevice) device).getPushState());
			values.put("pushtopic", ((PushDevice) device).getPushTopic());
		}
		return values;
	}

	private List<DeviceInfo> query(String selection, String... args) {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		Cursor cursor = DeviceDatabase.instance().getReadableDatabase()
				.query("devices", null, selection, args, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				devices.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return devices;
	}

	private DeviceInfo first(String selection, String... args) {
		List<DeviceInfo> devices = query(selection, args);
		// With several matches, the one with the lowest id.
		return devices.isEmpty() ? null : devices.get(0);
	}

	/**
	 * The devices of the kind, in the order they were added.
	 */
	public List<DeviceInfo> getDevicesByType(int protocol) {
		return query("protocol = ?", String.valueOf(protocol));
	}

	/**
	 * The devices of the kind whose name contains the text.
	 */
	public List<DeviceInfo> searchDevices(String text, int protocol) {
		// The text sits between % signs, so an empty text matches every name of the kind, and a %
		// or _ in it acts as a LIKE wildcard.
		return query("protocol = ? AND name LIKE ?", String.valueOf(protocol), "%" + text + "%");
	}

	/**
	 * The device that sends push messages under the key (see DeviceInfo.getKey), or null.
	 */
	public DeviceInfo getDevice(String key) {
		return first("sn = ?", key);
	}

	public DeviceInfo getDeviceInfo(String sn) {
		return first("sn = ?", sn);
	}

	public DeviceInfo getDeviceById(int id) {
		return first("id = ?", String.valueOf(id));
	}

	public DeviceInfo getSource(int id) {
		return getDeviceById(id);
	}

	/**
	 * Whether a device of the kind has the serial number (or, when the serial number is empty,
	 * the address).
	 */
	public boolean hasDevice(String sn, String ip, int protocol) {
		if (sn == null || sn.length() == 0) {
			// String.valueOf turns a null ip into the text "null", which is then compared like any
			// address.
			return first("protocol = ? AND ip = ?", String.valueOf(protocol), String.valueOf(ip)) != null;
		}
		return first("protocol = ? AND sn = ?", String.valueOf(protocol), sn) != null;
	}

	public boolean isNameUsed(String name, int protocol) {
		return first("protocol = ? AND name = ?", String.valueOf(protocol), name) != null;
	}

	/**
	 * Stores a new device; it gets the next id of the table (see IdAllocator).
	 */
	public boolean addDevice(DeviceInfo device) {
		long id = DeviceDatabase.instance().getWritableDatabase().insert("devices", null, values(device));
		// insert gives -1 when the row could not be stored; the device's id is then left as it
		// was.
		if (id == -1) {
			return false;
		}
		device.setId((int) id);
		return true;
	}

	public boolean updateDevice(DeviceInfo device) {
		// True only when a row with the device's id changed; a device that was never added keeps
		// id -1 and matches none.
		return DeviceDatabase.instance().getWritableDatabase().update("devices", values(device), "id = ?",
				new String[] { String.valueOf(device.getId()) }) > 0;
	}

	public boolean saveDevice(DeviceInfo device) {
		// Only updates, so it does not store a device that has no row yet; addDevice does that.
		return updateDevice(device);
	}

	/**
	 * Removes the device with its channels and parts.
	 */
	public void removeDevice(int id) {
		SQLiteDatabase db = DeviceDatabase.instance().getWritableDatabase();
		String[] args = new String[] { String.valueOf(id) };
		// All three deletes run in one transaction: either all take effect or none does.
		db.beginTransaction();
		try {
			db.delete("channels", "did = ?", args);
			db.delete("parts", "did = ?", args);
			db.delete("devices", "id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
