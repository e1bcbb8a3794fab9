package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.android.eventwatch.PushHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Push subscriptions on the devices: a device sends its events to the phones subscribed in its
 * "MobilePushNotification" config, one entry per push token (the phone's push address) with the
 * app, how long the subscription lasts, the device's id and name, and the channels per event
 * type. Also the devices whose subscription must be renewed, kept in the "push_repush"
 * preferences.
 */
public class PushRegistry {
	private static final String CFG_CMD_MOBILE_PUSH = "MobilePushNotification";
	private static PushRegistry instance;

	public static synchronized PushRegistry getInstance() {
		if (instance == null) {
			instance = new PushRegistry();
		}
		return instance;
	}

	/**
	 * Subscribes the token to the events (event type to channels) of the device logged in as
	 * handle; false when the device refused it.
	 */
	public boolean subscribe(long handle, String token, String appId, long period,
			HashMap<String, ArrayList<Integer>> events, String deviceId, String deviceName) {
		JsonObject entry = new JsonObject();
		entry.addProperty("AppID", appId);
		entry.addProperty("PeriodOfValidity", period);
		entry.addProperty("DeviceID", deviceId);
		entry.addProperty("DeviceName", deviceName);
		entry.add("Subscribes", new Gson().toJsonTree(events));
		JsonObject subscriptions = readSubscriptions(handle);
		if (subscriptions == null) {
			return false;
		}
		subscriptions.add(token, entry);
		return writeSubscriptions(handle, subscriptions);
	}

	/**
	 * As the other subscribe, with no app named.
	 */
	public boolean subscribe(long handle, String token, long period, HashMap<String, ArrayList<Integer>> events,
			String deviceId, String deviceName) {
		return subscribe(handle, token, null, period, events, deviceId, deviceName);
	}

	/**
	 * Ends the token's subscription on the device; false when the device refused it.
	 */
	public boolean unsubscribe(long handle, String token) {
		JsonObject subscriptions = readSubscriptions(handle);
		if (subscriptions == null) {
			return false;
		}
		subscriptions.remove(token);
		return writeSubscriptions(handle, subscriptions);
	}

	/**
	 * The phone's push address (the registration id of the app's push service), asked for when
	 * there is none yet, which may take up to 10 seconds; null when none can be had.
	 */
	public String getRegisterId(Context context) {
		return PushHelper.instance().getRegisterID(context);
	}

	/**
	 * The events a door station with a push topic reports: its unanswered calls and the topic's
	 * events.
	 */
	public HashMap<String, ArrayList<Integer>> buildFilter(String topic) {
		HashMap<String, ArrayList<Integer>> events = buildDefaultFilter();
		ArrayList<Integer> channels = new ArrayList<Integer>();
		channels.add(0);
		events.put(topic, channels);
		return events;
	}

	/**
	 * The events a door station reports: its calls nobody answered.
	 */
	public HashMap<String, ArrayList<Integer>> buildDefaultFilter() {
		HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> channels = new ArrayList<Integer>();
		channels.add(0);
		events.put("CallNoAnswered", channels);
		return events;
	}

	/**
	 * The devices no longer need their subscription renewed.
	 */
	public void removeRepushDeviceIds(Context context, List<Integer> deviceIds) {
		SharedPreferences preferences = context.getSharedPreferences("push_repush", Context.MODE_PRIVATE);
		Set<String> ids = new LinkedHashSet<String>(preferences.getStringSet("deviceIds", new LinkedHashSet<String>()));
		for (Integer deviceId : deviceIds) {
			ids.remove(String.valueOf(deviceId));
		}
		preferences.edit().putStringSet("deviceIds", ids).commit();
	}

	/**
	 * The device's subscriptions by token; null when they cannot be read, so that no write
	 * replaces the other phones' subscriptions with an empty list.
	 */
	private JsonObject readSubscriptions(long handle) {
		char[] buffer = new char[64 * 1024];
		if (INetSDK.GetNewDevConfig(handle, CFG_CMD_MOBILE_PUSH, -1, buffer, buffer.length, null, 5000)) {
			int end = 0;
			while (end < buffer.length && buffer[end] != 0) {
				end++;
			}
			try {
				JsonElement config = JsonParser.parseString(new String(buffer, 0, end));
				if (config.isJsonObject()) {
					return config.getAsJsonObject();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private boolean writeSubscriptions(long handle, JsonObject subscriptions) {
		String text = subscriptions.toString();
		char[] buffer = new char[text.length() + 1];
		text.getChars(0, text.length(), buffer, 0);
		return INetSDK.SetNewDevConfig(handle, CFG_CMD_MOBILE_PUSH, -1, buffer, buffer.length, null, null, 5000);
	}
}
