package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The push messages the push receiver keeps in the "pushMessage" preferences, one
 * "device::deviceId::channel::type::time::alarmId::pushType::key::...::read" text per key, with the
 * receiver's key counters "first" and "last". A filter keeps "all" messages, the "other" ones (of
 * neither face nor motion detection) or those of one event type.
 */
public class AlarmDbHelper {
	private static AlarmDbHelper instance;
	private final SharedPreferences preferences;

	private AlarmDbHelper(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
	}

	public static synchronized AlarmDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmDbHelper(context);
		}
		return instance;
	}

	private static boolean matches(String message, String filter) {
		String type = message.split("::")[3];
		if ("all".equals(filter)) {
			return true;
		}
		if ("other".equals(filter)) {
			return !"FaceDetection".equals(type) && !"VideoMotion".equals(type);
		}
		return type.equals(filter);
	}

	private static boolean isMessage(Object value) {
		return value instanceof String && ((String) value).split("::").length >= 6;
	}

	public ArrayList<String> getMessages(String filter) {
		ArrayList<String> messages = new ArrayList<String>();
		for (Object value : preferences.getAll().values()) {
			if (isMessage(value) && matches((String) value, filter)) {
				messages.add((String) value);
			}
		}
		return messages;
	}

	/**
	 * Deletes the messages the filter keeps; "all" empties the store, counters included.
	 */
	public void deleteMessages(String filter) {
		SharedPreferences.Editor editor = preferences.edit();
		if ("all".equals(filter)) {
			editor.clear();
		} else {
			for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
				if (isMessage(entry.getValue()) && matches((String) entry.getValue(), filter)) {
					editor.remove(entry.getKey());
				}
			}
		}
		editor.commit();
	}
}
