package com.mm.device;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The alarm outputs of the alarm boxes and door stations.
 */
public class ChannelManager {
	private static ChannelManager instance;

	public static synchronized ChannelManager getInstance() {
		if (instance == null) {
			instance = new ChannelManager();
		}
		return instance;
	}

	/**
	 * Adds count alarm outputs to the device, named prefix followed by their number (1..count).
	 */
	public void addChannel(int deviceId, int count, String prefix) {
		addChannels(deviceId, count, prefix, 1);
	}

	/** kind 0: video channels, 1: alarm outputs. */
	static void addChannels(int deviceId, int count, String prefix, int kind) {
		SQLiteDatabase db = DeviceDatabase.instance().getWritableDatabase();
		db.beginTransaction();
		try {
			for (int num = 0; num < count; num++) {
				ContentValues values = new ContentValues();
				values.put("did", deviceId);
				values.put("num", num);
				values.put("name", prefix + (num + 1));
				values.put("kind", kind);
				db.insert("channels", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
