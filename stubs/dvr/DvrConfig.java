/*
 * Stands in for a DVR/NVR device: its configuration store. Named tables (read and written as JSON by
 * configManager.getConfig/setConfig) per name and channel, and binary config blocks (0xA3/0xC1)
 * keyed by type, sub type and channel. A set stores what it is given, a get returns what is stored.
 */
package dvr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DvrConfig {

	/** Named tables; a per-channel table is a JsonArray with one element per channel (or alarm input). */
	private final Map<String, JsonElement> tables = new LinkedHashMap<String, JsonElement>();
	private final List<String> perChannel = new ArrayList<String>();
	private final Map<String, byte[]> blocks = new HashMap<String, byte[]>();

	DvrConfig(DvrDevice device) {
		JsonArray encode = new JsonArray(), record = new JsonArray(), motion = new JsonArray(), blind = new JsonArray();
		for (int c = 0; c < device.channelCount; c++) {
			JsonObject enc = new JsonObject();
			enc.add("MainFormat", formats(3, "H.264", 1280, 720, 25, 2048));
			enc.add("ExtraFormat", formats(3, "H.264", 352, 288, 15, 512));
			enc.add("SnapFormat", formats(2, "MJPG", 1280, 720, 1, 0));
			encode.add(enc);
			JsonObject rec = new JsonObject();
			rec.addProperty("PreRecord", 4);
			rec.addProperty("Redundancy", false);
			rec.addProperty("SnapShot", false);
			rec.addProperty("Stream", 0);
			rec.add("TimeSection", timeSections());
			record.add(rec);
			JsonObject md = detect(c);
			JsonArray region = new JsonArray();
			for (int row = 0; row < 18; row++) {
				region.add(4194303);
			}
			md.add("Region", region);
			motion.add(md);
			blind.add(detect(c));
		}
		JsonArray alarm = new JsonArray();
		for (int i = 0; i < device.alarmIn.length; i++) {
			JsonObject in = detect(0);
			in.addProperty("Name", "Alarm" + (i + 1));
			in.addProperty("SenseMethod", i == 0 && device.pirSupported ? "PassiveInfrared" : "DoorMagnetism");
			in.addProperty("SensorType", "NO");
			alarm.add(in);
		}
		putChannels("Encode", encode);
		putChannels("Record", record);
		putChannels("MotionDetect", motion);
		putChannels("BlindDetect", blind);
		putChannels("Alarm", alarm);
		JsonArray ddns = new JsonArray();
		for (String protocol : new String[] {"Private DDNS", "NO-IP DDNS", "Dyndns DDNS"}) {
			JsonObject d = new JsonObject();
			d.addProperty("Enable", false);
			d.addProperty("Protocol", protocol);
			d.addProperty("Address", "127.0.0.1");
			d.addProperty("Port", 80);
			d.addProperty("UserName", "");
			d.addProperty("Password", "");
			d.addProperty("HostName", device.serial.toLowerCase() + ".ddns.local");
			d.addProperty("KeepAlive", 10);
			ddns.add(d);
		}
		tables.put("DDNS", ddns);
		JsonObject flash = new JsonObject();
		flash.addProperty("Enable", false);
		flash.addProperty("Brightness", 50);
		flash.add("TimeSection", timeSections());
		tables.put("FlashLight", flash);
		JsonObject notExist = new JsonObject();
		notExist.addProperty("Enable", false);
		notExist.add("EventHandler", eventHandler(0));
		tables.put("StorageNotExist", notExist);
		tables.put("MobilePushNotification", new JsonObject());
		tables.put("MobilePushNotificationCfg", new JsonObject());
	}

	private void putChannels(String name, JsonArray table) {
		tables.put(name, table);
		perChannel.add(name);
	}

	private static JsonArray formats(int n, String compression, int width, int height, int fps, int bitRate) {
		JsonArray list = new JsonArray();
		for (int i = 0; i < n; i++) {
			JsonObject format = new JsonObject();
			format.addProperty("AudioEnable", false);
			format.addProperty("VideoEnable", i == 0);
			JsonObject audio = new JsonObject();
			audio.addProperty("Bitrate", 64);
			audio.addProperty("Compression", "G.711A");
			audio.addProperty("Frequency", 8000);
			audio.addProperty("Depth", 16);
			format.add("Audio", audio);
			JsonObject video = new JsonObject();
			video.addProperty("Compression", compression);
			video.addProperty("Width", width);
			video.addProperty("Height", height);
			video.addProperty("BitRateControl", "CBR");
			video.addProperty("BitRate", bitRate);
			video.addProperty("FPS", fps);
			video.addProperty("GOP", fps * 2);
			video.addProperty("Quality", 4);
			video.addProperty("Profile", "Main");
			format.add("Video", video);
			list.add(format);
		}
		return list;
	}

	/** 7 days of 6 sections each; the first section of a day covers the whole day. */
	private static JsonArray timeSections() {
		JsonArray week = new JsonArray();
		for (int day = 0; day < 7; day++) {
			JsonArray sections = new JsonArray();
			for (int i = 0; i < 6; i++) {
				sections.add((i == 0 ? "1" : "0") + " 00:00:00-24:00:00");
			}
			week.add(sections);
		}
		return week;
	}

	private static JsonObject detect(int channel) {
		JsonObject table = new JsonObject();
		table.addProperty("Enable", false);
		table.addProperty("Level", 3);
		table.add("EventHandler", eventHandler(channel));
		return table;
	}

	private static JsonObject eventHandler(int channel) {
		JsonObject handler = new JsonObject();
		for (String list : new String[] {"AlarmOut", "ExAlarmOut", "Matrix", "Snapshot", "Tour", "Record"}) {
			handler.addProperty(list, 1);
			JsonArray channels = new JsonArray();
			if ("Record".equals(list)) {
				channels.add(channel);
			}
			handler.add(list + "Channels", channels);
			handler.addProperty(list + "Enable", "Record".equals(list));
		}
		handler.addProperty("AlarmOutLatch", 10);
		handler.addProperty("RecordLatch", 10);
		handler.addProperty("Dejitter", 5);
		handler.addProperty("FlashEnable", false);
		handler.addProperty("FlashLatch", 10);
		for (String flag : new String[] {"BeepEnable", "LogEnable", "MailEnable", "MMSEnable", "MessageEnable", "PtzLinkEnable", "TipEnable", "VoiceEnable"}) {
			handler.addProperty(flag, false);
		}
		handler.add("PtzLink", new JsonArray());
		handler.add("TimeSection", timeSections());
		return handler;
	}

	public synchronized List<String> names() {
		return new ArrayList<String>(tables.keySet());
	}

	/**
	 * The table of a name: one channel's element when channel >= 0 and the table is per channel,
	 * otherwise the whole table. Null for an unknown name or a channel out of range.
	 */
	public synchronized JsonElement get(String name, int channel) {
		JsonElement table = tables.get(name);
		if (table != null && channel >= 0 && perChannel.contains(name)) {
			JsonArray all = table.getAsJsonArray();
			return channel < all.size() ? all.get(channel).deepCopy() : null;
		}
		return table == null ? null : table.deepCopy();
	}

	/**
	 * Stores a table. Per-channel names take one channel's element (channel >= 0), an array of
	 * elements from channel 0 on, or a single object for channel 0. The push registration tables
	 * add their entries (one per registration id) to those already stored. False for an unknown
	 * name, a channel out of range or a table of the wrong shape.
	 */
	public synchronized boolean set(String name, int channel, JsonElement table) {
		JsonElement stored = tables.get(name);
		if (stored == null || table == null || table.isJsonNull()) {
			return false;
		}
		if (perChannel.contains(name)) {
			JsonArray all = stored.getAsJsonArray();
			if (channel >= 0 || table.isJsonObject()) {
				int c = Math.max(channel, 0);
				if (c >= all.size() || !table.isJsonObject()) {
					return false;
				}
				all.set(c, table);
			} else {
				JsonArray given = table.getAsJsonArray();
				for (int i = 0; i < given.size() && i < all.size(); i++) {
					all.set(i, given.get(i));
				}
			}
		} else if (name.startsWith("MobilePushNotification")) {
			if (!table.isJsonObject()) {
				return false;
			}
			for (Map.Entry<String, JsonElement> entry : table.getAsJsonObject().entrySet()) {
				stored.getAsJsonObject().add(entry.getKey(), entry.getValue());
			}
		} else {
			if (stored.isJsonArray() != table.isJsonArray()) {
				return false;
			}
			tables.put(name, table);
		}
		return true;
	}

	/** configManager.deleteConfig: "Name.Key" removes one entry of an object table. */
	public synchronized boolean delete(String fullName) {
		int dot = fullName.indexOf('.');
		JsonElement stored = dot > 0 ? tables.get(fullName.substring(0, dot)) : null;
		if (stored == null || !stored.isJsonObject()) {
			return false;
		}
		return stored.getAsJsonObject().remove(fullName.substring(dot + 1)) != null;
	}

	/** Push registration stored under a registration id, or null. */
	public synchronized JsonObject pushRegistration(String registerId) {
		for (String name : new String[] {"MobilePushNotification", "MobilePushNotificationCfg"}) {
			JsonObject table = tables.get(name).getAsJsonObject();
			if (table.has(registerId)) {
				return table.getAsJsonObject(registerId);
			}
			for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
				JsonElement id = entry.getValue().getAsJsonObject().get("RegisterID");
				if (new JsonPrimitive(registerId).equals(id)) {
					return entry.getValue().getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A binary config block, or null when none was set and the device has no default for it. */
	public synchronized byte[] getBlock(String key) {
		return blocks.get(key);
	}

	public synchronized void setBlock(String key, byte[] value) {
		blocks.put(key, value);
	}
}
