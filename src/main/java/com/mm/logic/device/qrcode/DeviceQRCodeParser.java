package com.mm.logic.device.qrcode;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.android.direct.db.AlarmChannelManager;
import com.mm.android.direct.db.ChannelManager;
import com.mm.android.direct.db.DBHelper;
import com.mm.android.direct.db.Device;
import com.mm.android.direct.db.DeviceManager;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphoneLite.R;
import com.mm.logic.device.scan.DeviceQrParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Imports the cameras and recorders of a device-list QR code (the list DeviceQrParser reads)
 * into devicechannel.db, each with one channel and 20 alarm outputs as a device added by hand
 * gets before its first login. A device already stored at the same address and port is left out.
 */
public class DeviceQRCodeParser {
	private static DeviceQRCodeParser instance;

	public static synchronized DeviceQRCodeParser getInstance() {
		if (instance == null) {
			instance = new DeviceQRCodeParser();
		}
		return instance;
	}

	/**
	 * The ids of the devices added; empty for text that is no device list of this module.
	 */
	public List<Integer> parseDevices(String text, int moduleType) {
		List<Integer> added = new ArrayList<Integer>();
		HashMap<Integer, List<Integer>> kinds = DeviceQrParser.getInstance().parseDeviceList(text, moduleType);
		List<Integer> cameras = kinds.get(DeviceQrParser.KEY_CAMERAS);
		if (cameras == null || cameras.isEmpty()) {
			return added;
		}
		JsonArray devices = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("devices");
		for (Integer position : cameras) {
			JsonObject entry = devices.get(position).getAsJsonObject();
			String address = entry.get("address").getAsString();
			String port = entry.has("port") ? entry.get("port").getAsString() : "37777";
			if (DeviceManager.instance().isDevExist(address.toUpperCase(Locale.US), port)) {
				continue;
			}
			Device device = new Device();
			device.setDeviceName(entry.has("name") ? entry.get("name").getAsString() : address);
			device.setIp(address.toUpperCase(Locale.US));
			device.setPort(port);
			device.setUserName(entry.has("user") ? entry.get("user").getAsString() : "admin");
			device.setPassWord(entry.has("password") ? entry.get("password").getAsString() : "");
			device.setChannelCount(1);
			device.setUid(UUID.randomUUID().toString());
			device.setPlaybackType(1);
			DeviceManager.instance().addDevice(device);
			int id = DBHelper.instance().getSequence("devices");
			if (id != -1) {
				Context context = MyApplication.getInstance();
				ChannelManager.instance().insertChannelsByDid(id, 1, context.getString(R.string.remote_chn_num));
				AlarmChannelManager.instance().insertAlarmChannelByDev(id, 20, context.getString(R.string.fun_alarm_out));
				added.add(id);
			}
		}
		return added;
	}
}
