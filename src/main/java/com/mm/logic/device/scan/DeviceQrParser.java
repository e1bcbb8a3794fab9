package com.mm.logic.device.scan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a device-list QR code, the export of a device list:
 * {"module":0,"devices":[{"type":0,"name":"..","address":"..","port":37777,"user":"..","password":".."},...]}.
 * "module" is the app module the list was exported from (0 the camera module); a device of
 * "type" 2 is an alarm box, any other a camera or recorder.
 */
public class DeviceQrParser {
	/** Key of the positions (in "devices") of the cameras and recorders. */
	public static final int KEY_CAMERAS = 0;
	/** Key of the positions of the alarm boxes. */
	public static final int KEY_ALARMS = -1;
	/** Key present (alone) when the list belongs to another module than the one scanning. */
	public static final int KEY_MODULE_ERROR = -11;
	/** Module type that takes a list of any module. */
	public static final int ANY_MODULE = -1;
	private static final int TYPE_ALARM_BOX = 2;

	private static DeviceQrParser instance;

	public static synchronized DeviceQrParser getInstance() {
		if (instance == null) {
			instance = new DeviceQrParser();
		}
		return instance;
	}

	/**
	 * Sorts the devices of the list by kind. Text that is no device list gives both lists empty;
	 * entries without an address are left out.
	 */
	public HashMap<Integer, List<Integer>> parseDeviceList(String text, int moduleType) {
		HashMap<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
		List<Integer> cameras = new ArrayList<Integer>();
		List<Integer> alarms = new ArrayList<Integer>();
		result.put(KEY_CAMERAS, cameras);
		result.put(KEY_ALARMS, alarms);
		JsonObject list;
		try {
			list = JsonParser.parseString(text).getAsJsonObject();
			if (moduleType != ANY_MODULE && list.has("module") && list.get("module").getAsInt() != moduleType) {
				result.clear();
				result.put(KEY_MODULE_ERROR, new ArrayList<Integer>());
				return result;
			}
		} catch (RuntimeException e) {
			// not JSON, or not a device list
			return result;
		}
		JsonElement devices = list.get("devices");
		if (devices == null || !devices.isJsonArray()) {
			return result;
		}
		JsonArray entries = devices.getAsJsonArray();
		for (int i = 0; i < entries.size(); i++) {
			try {
				JsonObject device = entries.get(i).getAsJsonObject();
				if (!device.has("address") || device.get("address").getAsString().length() == 0) {
					continue;
				}
				if (device.has("type") && device.get("type").getAsInt() == TYPE_ALARM_BOX) {
					alarms.add(i);
				} else {
					cameras.add(i);
				}
			} catch (RuntimeException e) {
				// a malformed entry is left out
			}
		}
		return result;
	}
}
